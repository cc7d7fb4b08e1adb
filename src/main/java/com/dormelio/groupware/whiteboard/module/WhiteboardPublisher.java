package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.module.messaging.ExtraInfo;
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
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Publisher of whiteboard messages.
 * 
 */
@Singleton
public class WhiteboardPublisher {
  
    /* Fields related to the message publisher */
    private final String UNIQUE_NAME = "WhiteboardPublisher";
    private final String DISPLAY_NAME;
    private final Icon icon;
    /* Message types */
    public static final String WHITEBOARD_SLIDE_TRANSITION = "whiteboard-slide-transition";
    public static final String WHITEBOARD_SLIDE_TEXT = "whiteboard-slide-text";
    public static final String WHITEBOARD_ENABLED = "whiteboard-enabled";
    public static final String WHITEBOARD_DISABLED = "whiteboard-disabled";
    
    /* Injected collaborators */
    private final MessagePublisher publisher;
    private final MessagePublisherMetadata metadata;
    private final I18n i18n;
    private final MessageRouter router;
    private String modName;
    private String modDisplayName;
    
    /* How to find 'em */
    private Map<String, MessageType> msgTypes = new HashMap<>();
    
    /**
     * The i18n field must be assigned before DISPLAY_NAME is read from it. initializePublisher
     * comes last because it uses every field. The module name, title and icon are read once here,
     * so later changes to them are not reflected.
     */
    @Inject
    public WhiteboardPublisher(MessagePublisher pub, MessagePublisherMetadata meta,
                        MessageRouter rtr, I18n localization, ModulePublisherInfo mod) {
        this.publisher = pub;
        this.metadata = meta;
        this.router = rtr;
        this.i18n = localization;
        DISPLAY_NAME = i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_DISPLAYNAME);
        this.icon = mod.getModuleIcon();
        this.modName = mod.getNameOfModule();
        this.modDisplayName = mod.getDisplayNameOfModule();
        initializePublisher();
    }
    
    /**
     * Sends whiteboard slide transition message.
     *
     * @param slideName -- name of slide that transition occurred to.
     * @param AdditionalInfo -- details attached to the message.
     * @param isMe -- boolean that is true if whiteboard changed from my actions.
     */
    public void sendWhiteboardSlideTransitionMessage(String slideName, List<String> AdditionalInfo, boolean isMe) {
        String textMessage = i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_SLIDE_TRANSITION_MESSAGE, slideName);

        ExtraInfo xtra = new ExtraInfo();
        xtra.setDetails(AdditionalInfo);
        // Every type key is filled by initMessageTypes, so the lookup never returns null for these
        // constants.
        publisher.sendMessageWithExtraInfo(textMessage, xtra , msgTypes.get(WHITEBOARD_SLIDE_TRANSITION), isMe);
    }
    
    /**
         * Sends whiteboard text message.
         *
         * @param slideName -- Used as header for extra info.
         * @param slideText -- The text that was posted on the whiteboard.
         */
        public void sendWhiteboardSlideText(String slideName, String slideText, boolean isMe) {
            ExtraInfo xtra = new ExtraInfo();
            xtra.setHeader(i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_SLIDE_TEXT_HEADER, slideName));
            publisher.sendMessageWithExtraInfo(slideText, xtra , msgTypes.get(WHITEBOARD_SLIDE_TEXT), isMe);
        }
    
    /**
     * Sends message for when whiteboard privilege has been enabled.
     */
    public void sendWhiteboardPrivilegeEnabledMessage() {
        String message = i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_ENABLED_MESSAGE);
        publisher.sendTextMessage(message, msgTypes.get(WHITEBOARD_ENABLED));
    }
    
    /**
     * Sends message for when whiteboard privilege has been disabled.
     */
    public void sendWhiteboardPrivilegeDisabledMessage() {
        String message = i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_DISABLED_MESSAGE);
        publisher.sendTextMessage(message, msgTypes.get(WHITEBOARD_DISABLED));
    }
    
    /**
     * Initializes all aspects of the publisher's data once it is injected
     * (publisher, publisher metadata, message types, etc).
     */
    private void initializePublisher() {
        // Message types must exist before setMetadata copies them. Metadata must be attached
        // before the publisher is registered, so the router sees it complete.
        initMessageTypes();
        setMetadata();
        publisher.setPublisherMetadata(metadata);
        router.registerPublisher(publisher);
    }
    
    /**
     * Adds metadata to the metadata object that will be tied to this publisher.
     */
    private void setMetadata() {
        metadata.setPublisherDisplayName(DISPLAY_NAME);
        metadata.setPublisherUniqueName(UNIQUE_NAME);
        metadata.setPublisherIcon(icon);
        metadata.setModuleName(modName);
        metadata.setModuleDisplayName(modDisplayName);
        // A snapshot copy; types added to msgTypes later would not appear in the metadata.
        metadata.setPublisherSupportedMessageTypes(new ArrayList<>(msgTypes.values()));
    }
    
    /**
     * Creates set of message types for this publisher.
     */
    private void initMessageTypes() {
        // Both slide message types share one priority value, and both privilege types share
        // another.
        msgTypes.put(WHITEBOARD_SLIDE_TRANSITION, new MessageType(WHITEBOARD_SLIDE_TRANSITION,
                                i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_TYPE_SLIDE_TRANSITION),
                                5));
        msgTypes.put(WHITEBOARD_SLIDE_TEXT, new MessageType(WHITEBOARD_SLIDE_TEXT,
                i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_TYPE_SLIDE_TEXT),
                5));
        msgTypes.put(WHITEBOARD_ENABLED, new MessageType(WHITEBOARD_ENABLED,
                i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_TYPE_ENABLED),
                4));
        msgTypes.put(WHITEBOARD_DISABLED, new MessageType(WHITEBOARD_DISABLED,
                i18n.getString(StringsProperties.WHITEBOARDPUBLISHER_TYPE_DISABLED),
                4));
    }
   
}
