package com.dormelio.util.crypto;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A factory class to return BlkCipher and SecureHash object instances
 * based on a string description. A BlockSignerPair class instance is
 * also provided for convenience.<p>
 *
 * Three different types of object can be created by this factory class.
 * One type is a pair of objects - a SecureHash object and a BlkCipher
 * object. Secure hash object class names and cipher object class names
 * are appended together, separated by a dot character, for example
 * SHA256.AES-128. Only one pair object will be created at a time.<p>
 *
 * The second type is a single BlkCipher instance. For example, use
 * "AES" to get an AES object instance back.<p>
 *
 * Finally, a SecureHash object can be returned with just a secure
 * hash object name. For example, use "SHA256" to get an SHA256
 * object instance back.<p>
 *
 * For the SecureHash and BlkCipher implementations, parameters to the
 * constructor can be appended after the hash or cipher name (separated
 * by dash characters). For example: AES-128 creates an AES object
 * instance through its single argument constructor, passing 128.<p>
 */
public class CryptoFactory
{
    private static String[] NO_ARGS = new String[0];

    private static HashMap blockSignerCache = new HashMap();
    private static HashMap cipherCache = new HashMap();
    private static HashMap hashCache = new HashMap();

    /**
     * Private inner class for constructing the objects by reflection.
     */
    private static class Builder
    {
        Class cls = null;
        Constructor constructor = null;
        Object[] args = null;

        /**
         * Create a new Builder. Invoked by the factory methods once
         * to speed up each object creation.
         *
         * @param api the class describing the desired return object.
         * @param nm  the hash name or cipher name requested.
         * @throws CryptoException thrown if something goes horribly
         *         wrong configuring a hash or cipher.
         */
        public Builder(Class api, String nm) throws CryptoException
        {
            String clsName = getName(nm);
            String[] clsArgs = getArgs(nm);

            Class c = null;
            try {
                c = Class.forName("com.dormelio.util.crypto." + clsName);
            } catch (Throwable t) {
                throw new CryptoException("Unable to find class for " + nm);
            }

            cls = c;

            if (!api.isAssignableFrom(c))
                throw new CryptoException(c.getName() + " is not a " +
                    api.getName());

            findConstructor(clsArgs);
        }

        /**
         * Create a new Builder. Invoked by the factory methods once
         * to speed up each object creation.
         *
         * @param api  the class describing the desired return object.
         * @param c    the class to use to build objects.
         * @param args the arguments required to build the objects.
         * @throws CryptoException thrown if something goes horribly
         *         wrong configuring a hash or cipher.
         */
        public Builder(Class api, Class c, String[] args)
            throws CryptoException
        {
            cls = c;

            if (!api.isAssignableFrom(c))
                throw new CryptoException(c.getName() + " is not a " +
                    api.getName());

            findConstructor(args);
        }

        /**
         * Create a new Builder that will buld objects by invoking
         * the default constructor with no arguments.
         *
         * @param api the API interface the object must implement.
         * @param c   the class to use to build the object instance.
         * @throws CryptoException thrown if the arguments are bad.
         */
        public Builder(Class api, Class c) throws CryptoException
        {
            this(api, c, NO_ARGS);
        }

        /**
         * Return a new object instance.
         *
         * @return a new object instance, or null if construction fails.
         */
        public Object newInstance()
        {
            try {
                if (constructor == null)
                    return cls.newInstance();
                return constructor.newInstance(args);
            } catch (Throwable t) {
                return null;
            }
        }

        /**
         * Return the name of the cipher of hash.
         *
         * @param nm the full specification name.
         * @return the extracted name.
         */
        private String getName(String nm)
        {
            int dashx = nm.indexOf('-');
            if (dashx < 0)
                return nm;
            return nm.substring(0, dashx);
        }

        /**
         * Return the cipher or hash configuration arguments.
         *
         * @param nm the full specification name.
         * @return the configuration arguments.
         */
        private String[] getArgs(String nm)
        {
            int dashx = nm.indexOf('-');
            if (dashx < 0)
                return NO_ARGS;

            ArrayList arglist = new ArrayList();
            int prevx = dashx + 1;
            while ((dashx = nm.indexOf('-', prevx)) > 0) {
                arglist.add(nm.substring(prevx, dashx));
                prevx = dashx + 1;
            }
            arglist.add(nm.substring(prevx));

            return (String[])arglist.toArray(NO_ARGS);
        }

        /**
         * Fill in the constructor and default arguments.
         *
         * @param enc the encoded argument list.
         * @throws CryptoException thrown if something goes horribly
         *         wrong configuring a hash or cipher.
         */
        private void findConstructor(String[] enc) throws CryptoException
        {
            Constructor[] c = cls.getConstructors();

            for (int i = 0; i < c.length; i++) {
                Class[] types = c[i].getParameterTypes();
                if (types.length == enc.length) {
                    constructor = c[i];
                    args = buildArgList(types, enc);
                    return;
                }
            }

            throw new CryptoException("Unable to find a suitable " +
                "constructor.");
        }

        /**
         * Construct a list of converted arguments utilizing the types for
         * the different constructor arguments.
         *
         * @param params the types for the constructor.
         * @param args   the string versions of the constructor arguments.
         * @return an appropriate array of objects from the string versions.
         * @throws CryptoException thrown if something goes horribly
         *         wrong configuring a hash or cipher.
         */
        private Object[] buildArgList(Class[] params, String[] args)
            throws CryptoException
        {
            Object[] arglist = new Object[params.length];

            for (int i = 0; i < params.length; i++)
                arglist[i] = convertArg(params[i], args[i]);

            return arglist;
        }

        /**
         * Convert a single object from a string to the specified
         * object base on the class.
         *
         * @param c specifies the type of object to convert to.
         * @param v the string to be converted.
         * @return the converted object.
         * @throws CryptoException thrown if something goes horribly
         *         wrong converting the object.
         */
        private Object convertArg(Class c, String v)
            throws CryptoException
        {
            if (c.equals(String.class))
                return v;
            if (c.equals(Integer.TYPE))
                return new Integer(v);
            if (c.equals(Long.TYPE))
                return new Long(v);
            if (c.equals(Short.TYPE))
                return new Short(v);
            if (c.equals(Boolean.TYPE))
                return Boolean.valueOf(v);
            if (c.equals(Integer.class))
                return new Integer(v);
            if (c.equals(Long.class))
                return new Long(v);
            if (c.equals(Short.class))
                return new Short(v);
            if (c.equals(Boolean.class))
                return Boolean.valueOf(v);
            throw new CryptoException("Unable to convert string to " +
                c.getName());
        }
    }

    /**
     * A BlockSignerPair instance returns two objects, a hasher and
     * a cipher object.
     *
     * @see com.dormelio.util.crypto.BlkCipher
     * @see com.dormelio.util.crypto.SecureHash
     */
    public static class BlockSignerPair
    {
        public BlkCipher cipher;
        public SecureHash hash;
    }

    /**
     * A CachePair is a convenience class for caching creation of
     * pairs of objects.
     */
    public static class CachePair
    {
        Builder b1;
        Builder b2;

        /**
         * Create a new CachePair for the classes describe by the api
         * classes and the specification string.
         *
         * @param api1 the api for the first object to be constructed.
         * @param api2 the api for the second object to be constructed.
         * @param nm the full specification name.
         * @throws CryptoException thrown if the full specification
         *         name is invalid.
         */
        public CachePair(Class api1, Class api2, String nm)
            throws CryptoException
        {
            String[] names = split(nm);
            b1 = new Builder(api1, names[0]);
            b2 = new Builder(api2, names[1]);
        }

        /**
         * Split the full name specification of the block signer pair into
         * it's individual components.
         *
         * @param nm the full name specification string.
         * @throws CryptoException thrown if the full specification
         *         name is invalid.
         */
        private String[] split(String nm) throws CryptoException
        {
            int idx = nm.indexOf('.');
            if (idx < 0)
                throw new CryptoException("Invalid algorithm pair name " + nm);

            return new String[]{
                nm.substring(0, idx),
                nm.substring(idx + 1)
            };
        }
    }

    /**
     * A static class cannot be instantiated.
     */
    private CryptoFactory()
    {
    }

    /**
     * Return a pair of objects based on the provided algorithm
     * name specification. A given algorithm name will create the
     * same object class each time.
     *
     * @param algName the full algorithm name describing the
     *        object to create. Algorithms must be implementations
     *        of one of the interface groups defined in this
     *        package.
     * @throws CryptoException thrown if the full algorithm name
     *         does not name a proper group of algorithms.
     */
    public static BlockSignerPair getBlockSignerPair(String algName)
        throws CryptoException
    {
        CachePair pair = (CachePair)blockSignerCache.get(algName);
        if (pair == null) {
            pair = new CachePair(SecureHash.class, BlkCipher.class,
                algName);
            blockSignerCache.put(algName, pair);
        }

        BlockSignerPair bsp = new BlockSignerPair();
        bsp.hash = (SecureHash)pair.b1.newInstance();
        bsp.cipher = (BlkCipher)pair.b2.newInstance();

        return bsp;
    }

    /**
     * Return a block cipher object based on the provided algorithm
     * name specification.
     *
     * @param algName the algorithm name describing the object
     *        to create. Algorithms must be implementations of
     *        the block cipher interface.
     */
    public static BlkCipher getCipher(String algName)
        throws CryptoException
    {
        Builder builder = (Builder)cipherCache.get(algName);
        if (builder == null) {
            builder = new Builder(BlkCipher.class, algName);
            cipherCache.put(algName, builder);
        }

        return (BlkCipher)builder.newInstance();
    }

    /**
     * Return a secure hash object based on the provided algorithm
     * name specification.
     *
     * @param algName the full algorithm name describing the object
     *        to create. Algorithms must be implementations of the
     *        secure hash interface.
     */
    public static SecureHash getHash(String algName)
        throws CryptoException
    {
        Builder builder = (Builder)hashCache.get(algName);
        if (builder == null) {
            builder = new Builder(SecureHash.class, algName);
            hashCache.put(algName, builder);
        }

        return (SecureHash)builder.newInstance();
    }

    public static void main(String[] args)
    {
        String[] htest = new String[] {
            "MD4", "MD4-12", "MD5", "SHA256", "DES"
        };

        String[] ctest = new String[] {
            "DES",
            "ThreeDES",
            "AES", "AES-128", "AES-192", "AES-256", "AES-512",
        };

        String[] ptest = new String[] {
            "MD4.ThreeDES",
            "SHA256.AES-128",
            "MD5.TwoFish",
            "SHA256.AES-256.RSA",
            "RSA"
        };

        for (int i = 0; i < htest.length; i++)
            hcheck(htest[i]);

        for (int i = 0; i < ctest.length; i++)
            ccheck(ctest[i]);

        for (int i = 0; i < ptest.length; i++)
            pcheck(ptest[i]);
    }

    private static void hcheck(String nm)
    {
        SecureHash sh = null;

        try {
            sh = getHash(nm);
        } catch (CryptoException cx) {
        }

        if (sh != null)
            System.out.println(nm + ":\t" + sh.getName());
        else
            System.out.println(nm + ":\tNot found.");
    }

    private static void ccheck(String nm)
    {
        BlkCipher bc = null;

        try {
            bc = getCipher(nm);
        } catch (CryptoException cx) {
        }

        if (bc != null)
            System.out.println(nm + ":\t" + bc.getName());
        else
            System.out.println(nm + ":\tNot found.");
    }

    private static void pcheck(String nm)
    {
        BlockSignerPair pair = null;

        try {
            pair = getBlockSignerPair(nm);
        } catch (Throwable t) {
        }

        if (pair != null)
            System.out.println(nm + ":\t" + pair.hash.getName() + "." +
                pair.cipher.getName());
        else
            System.out.println(nm + ":\tNot found.");
    }
}
