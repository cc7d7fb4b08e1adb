/*
 * Native half of com.dormelio.platform.macos.LaunchServicesJNI (Mac OS X only): asks Launch
 * Services for the application that opens documents of an extension or of a creator code, and
 * appends that application's POSIX path to the StringBuffer passed in. Each call returns the
 * Mac OS status (0 on success, kLSApplicationNotFoundErr = -10814 when no application fits).
 *
 * Build on Mac OS X with build-macos.sh, which stores libLaunchServices.jnilib where
 * LaunchServicesJNI.loadJNI looks for the bundled copy.
 */
#include <jni.h>
#include <CoreServices/CoreServices.h>

/* Appends the file system path of url to the java.lang.StringBuffer buf. */
static OSStatus appendPath(JNIEnv *env, jobject buf, CFURLRef url)
{
    UInt8 path[4096];
    jclass cls;
    jmethodID append;
    jstring str;

    if (!CFURLGetFileSystemRepresentation(url, (Boolean) 1, path, sizeof(path)))
        return fnfErr;

    str = (*env)->NewStringUTF(env, (const char *) path);
    if (str == NULL)
        return memFullErr;

    cls = (*env)->GetObjectClass(env, buf);
    append = (*env)->GetMethodID(env, cls, "append",
                                 "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    if (append == NULL)
        return paramErr;

    (*env)->CallObjectMethod(env, buf, append, str);
    (*env)->DeleteLocalRef(env, str);

    return (*env)->ExceptionCheck(env) ? paramErr : noErr;
}

/* Looks the application up by creator and/or extension and appends its path to buf. */
static OSStatus findApp(JNIEnv *env, OSType creator, CFStringRef ext, jobject buf)
{
    CFURLRef app = NULL;
    OSStatus err = LSGetApplicationForInfo(kLSUnknownType, creator, ext, kLSRolesAll,
                                           NULL, &app);

    if (err == noErr && app != NULL) {
        err = appendPath(env, buf, app);
        CFRelease(app);
    }

    return err;
}

/*
 * private static native int appForExtensionNative(String ext, StringBuffer pathBuffer);
 */
JNIEXPORT jint JNICALL
Java_com_dormelio_platform_macos_LaunchServicesJNI_appForExtensionNative(
    JNIEnv *env, jclass cls, jstring ext, jobject pathBuffer)
{
    const jchar *chars;
    CFStringRef cfExt;
    OSStatus err;

    if (ext == NULL || pathBuffer == NULL)
        return paramErr;

    chars = (*env)->GetStringChars(env, ext, NULL);
    if (chars == NULL)
        return memFullErr;

    cfExt = CFStringCreateWithCharacters(kCFAllocatorDefault, (const UniChar *) chars,
                                         (*env)->GetStringLength(env, ext));
    (*env)->ReleaseStringChars(env, ext, chars);
    if (cfExt == NULL)
        return memFullErr;

    err = findApp(env, kLSUnknownCreator, cfExt, pathBuffer);
    CFRelease(cfExt);

    return err;
}

/*
 * private static native int appForCreatorNative(int creatorCode, StringBuffer pathBuffer);
 */
JNIEXPORT jint JNICALL
Java_com_dormelio_platform_macos_LaunchServicesJNI_appForCreatorNative(
    JNIEnv *env, jclass cls, jint creatorCode, jobject pathBuffer)
{
    if (pathBuffer == NULL)
        return paramErr;

    return findApp(env, (OSType) creatorCode, NULL, pathBuffer);
}
