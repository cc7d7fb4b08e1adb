package com.dormelio.engine.command;

/**
 * Be aware that the underlying implementation of this Command subclass is intended
 * to force a "Save As" style prompt, and to not proceed with the user's present
 * session until one of the prompt options is pressed.
 * <P>
 * Command implementation which will attempt to save a presentational file associated
 * with the <b>current module</b> to the logical name associated with this command,
 * or, if not provided, prompt the user for a specific location where to save this
 * file. The extension for the file as well as the known logical mappingName
 * associated with the current file will be provided, with the ability to change it
 * if needed.
 *
 */
public interface PromptToSaveFileCommand extends Command
{
    /** Parameter name for String presentation file name. */
    public static final String PARAM_FILE_NAME   = "fileName";

    /**
     * Defines the file name where this command can attempt to save the application's
     * presentational contents.
     *
     * @param   fileName
     *          the file name where to save the presentation, or <code>null</code>
     *          or empty to allow the selections to default
     *
     * @throws  IllegalArgumentException
     *          if the specified file name is invalid
     */
    public void setFileName(String fileName) throws IllegalArgumentException;
}
