package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.module.messaging.MessagePublisher;
import com.dormelio.groupware.module.messaging.MessagePublisherMetadata;
import com.dormelio.groupware.module.messaging.MessageRouter;
import com.dormelio.groupware.module.messaging.MessageType;
import com.dormelio.groupware.module.messaging.ModulePublisherInfo;
import com.dormelio.util.I18n;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Publisher of quiz messages: a quiz started, stopped or handed in.
 */
@Singleton
public class QuizPublisher {

    /* Fields related to the message publisher */
    private final String UNIQUE_NAME = "QuizPublisher";
    private final String DISPLAY_NAME;
    private final Icon icon;
    /* Message types */
    public static final String QUIZ_STARTED = "quiz-started";
    public static final String QUIZ_STOPPED = "quiz-stopped";
    public static final String QUIZ_HANDED_IN = "quiz-handed-in";

    /* Injected collaborators */
    private final MessagePublisher publisher;
    private final MessagePublisherMetadata metadata;
    private final I18n i18n;
    private final MessageRouter router;
    private String modName;
    private String modDisplayName;

    /* How to find 'em */
    private Map<String, MessageType> msgTypes = new HashMap<>();

    @Inject
    public QuizPublisher(MessagePublisher pub, MessagePublisherMetadata meta,
                         MessageRouter rtr, I18n localization, ModulePublisherInfo mod) {
        this.publisher = pub;
        this.metadata = meta;
        this.router = rtr;
        this.i18n = localization;
        DISPLAY_NAME = i18n.getString(StringsProperties.QUIZPUBLISHER_DISPLAYNAME);
        this.icon = mod.getModuleIcon();
        this.modName = mod.getNameOfModule();
        this.modDisplayName = mod.getDisplayNameOfModule();
        initializePublisher();
    }

    /**
     * Sends the message that a quiz has started.
     *
     * @param msg the text of the message
     * @param isMe true if this user started it
     */
    public void sendQuizStartedMessage(String msg, boolean isMe) {
        publisher.sendTextMessage(msg, msgTypes.get(QUIZ_STARTED), isMe);
    }

    /**
     * Sends the message that a quiz has stopped.
     *
     * @param msg the text of the message
     * @param isMe true if this user stopped it
     */
    public void sendQuizStoppedMessage(String msg, boolean isMe) {
        publisher.sendTextMessage(msg, msgTypes.get(QUIZ_STOPPED), isMe);
    }

    /**
     * Sends the message that a quiz was handed in.
     *
     * @param msg the text of the message
     * @param isMe true if it concerns this user
     */
    public void sendQuizHandedInMessage(String msg, boolean isMe) {
        publisher.sendTextMessage(msg, msgTypes.get(QUIZ_HANDED_IN), isMe);
    }

    /**
     * Sets up the message types and metadata and registers the publisher.
     */
    private void initializePublisher() {
        initMessageTypes();
        setMetadata();
        publisher.setPublisherMetadata(metadata);
        router.registerPublisher(publisher);
    }

    private void setMetadata() {
        metadata.setPublisherDisplayName(DISPLAY_NAME);
        metadata.setPublisherUniqueName(UNIQUE_NAME);
        metadata.setPublisherIcon(icon);
        metadata.setModuleName(modName);
        metadata.setModuleDisplayName(modDisplayName);
        metadata.setPublisherSupportedMessageTypes(new ArrayList<>(msgTypes.values()));
    }

    private void initMessageTypes() {
        msgTypes.put(QUIZ_STARTED, new MessageType(QUIZ_STARTED,
                i18n.getString(StringsProperties.QUIZPUBLISHER_TYPE_STARTED), 4));
        msgTypes.put(QUIZ_STOPPED, new MessageType(QUIZ_STOPPED,
                i18n.getString(StringsProperties.QUIZPUBLISHER_TYPE_STOPPED), 4));
        msgTypes.put(QUIZ_HANDED_IN, new MessageType(QUIZ_HANDED_IN,
                i18n.getString(StringsProperties.QUIZPUBLISHER_TYPE_HANDEDIN), 5));
    }
}
