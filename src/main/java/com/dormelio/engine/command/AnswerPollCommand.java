package com.dormelio.engine.command;

/**
 * Command implementation which will answer a poll based on the provided
 * response value.
 *
 */
public interface AnswerPollCommand extends Command
{
    /** Parameter name for the String response value. */
    public static final String PARAM_RESPONSE       = "response";

    public String[] getAvailableResponses();

    /**
     * Setter counterpart of the PARAM_RESPONSE parameter declared above.
     */
    public void setResponse(String response);
}
