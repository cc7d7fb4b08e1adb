package com.dormelio.groupware.quiz;

import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.ProtocolResponder;

import java.io.DataInputStream;

public class QuizProtocol extends JinxProtocolAdapter  {

		// Channel name for quiz library communications.
	public static final String  CHANNEL = "quiz";

		// Property controlling whether quiz functionality is enabled.
	public static final String  PROPERTY = "quiz.enabled";

		// Quiz protocol commands exclusive to quiz library management [i.e. teachers]
	public static final byte    CMD_NONE        =  0;
	/**
	 * Codes sit in separate ranges: library 1 to 6, quiz 33 to 39, replies from 80 and failures
	 * from 96. commandToString decodes all of them from one byte, so values must not overlap.
	 */
	public static final byte    LIB_ADD         =  1;
	public static final byte    LIB_ACQUIRE     =  2;
	public static final byte    LIB_RELEASE     =  3;
	public static final byte    LIB_UPDATE      =  4;
	public static final byte    LIB_DELETE      =  5;
	public static final byte    LIB_LOAD        =  6;

		//***** [ Quiz protocol commands ] *****
	public static final byte    HAND_OUT        = 33;
	public static final byte    START           = 34;
	public static final byte    STOP            = 35;
	public static final byte    RESPONSE        = 36;
	public static final byte    HAND_IN         = 37;
	public static final byte    REVIEW          = 38;
	public static final byte    CLOSE           = 39;

		//Responses
	public static final byte    OK              = 80;
	/**
	 * FAIL_INVALID is the reason QuizInvalidException sets when it is built from a message key.
	 */
	public static final byte    FAIL            = 96;
	public static final byte    FAIL_LOCKED     = 97;
	public static final byte    FAIL_NOT_LOCKED = 98;
	public static final byte    FAIL_NOT_FOUND  = 99;
	public static final byte    FAIL_NO_ACCESS  =100;
	public static final byte    FAIL_BAD_STATE  =101;
	public static final byte    FAIL_NO_PARTICIPANTS =102;
	public static final byte    FAIL_INVALID    =103;

		//***** [ Test states ] *****
	public static final short   TS_IDLE         = 0;    //Host not currently testing this member
	/**
	 * Test states are shorts kept apart from the byte command codes.
	 */
	public static final short   TS_SETUP        = 1;    //Handed the test out, waiting for start
	public static final short   TS_TESTING      = 2;    //Actively taking the test
	public static final short   TS_CLEANUP      = 3;    //Handed their response back in
	public static final short   TS_DONE         = 4;    //Action of the test (except review) is completed
	public static final short   TS_REVIEW       = 5;    //Reviewing the results of the test

		/**
		<P><CODE>START_TIME_LIMIT</CODE> is the length of time the host should continue issuing
		START commands after the last acknowledgement.  If no more acknowledgements are
		received in this interval, assume that all participants have either responded or
		left.</P>
		**/
	public static final long    START_TIME_LIMIT = 1000L * 10L;     // 10 seconds without reply

		/**
		<P><CODE>STOP_TIME_LIMIT</CODE> is the length of time the host should continue issuing
		STOP and HAND_IN commands after the last acknowledgement.  If no more acknowledgements are
		received in this interval, assume that all participants have either stopped, handed in
		a response, or left.</P>
		**/
	public static final long    STOP_TIME_LIMIT = 1000L * 5L;       // 5 seconds without reply

		//***** [ Quiz state ] *****
	public static final byte    QUIZ_STATE_UNKNOWN =  0;        //State not yet known
	/**
	 * needsSaving treats only LOADED_FROM_FILE and SAVED as not needing a save.
	 */
	public static final byte    QUIZ_LOADED_FROM_FILE = 1;      //Valid, fully initialized data from disk
	public static final byte    QUIZ_CREATED  =       2;        //Freshly made by user
	public static final byte    QUIZ_MODIFIED =       3;        //Quiz has unsaved changes
	public static final byte    QUIZ_SAVED    =       4;        //Quiz is now up-to-date




	// Defines the quiz channel and the enabling property
	public QuizProtocol()  {

		defineChannel( CHANNEL, (byte)1 );
		defineProperty( PROPERTY, (byte)1, Boolean.TRUE );

  }


	// Returns a string representation of the command
	public String commandToString(
		byte command)  {

		switch (command)  {

			case LIB_ADD: return "library add";
			case LIB_ACQUIRE: return "library acquire";
			case LIB_RELEASE: return "library release";
			case LIB_UPDATE: return "library update";
			case LIB_DELETE: return "library delete";
			case LIB_LOAD: return "library load";
			case HAND_OUT: return "hand out";
			case START: return "start";
			case STOP: return "stop";
			case RESPONSE: return "response";
			case HAND_IN: return "hand in";
			case REVIEW: return "review";
			case CLOSE: return "close";

			case OK: return "Okay";
			case FAIL: return "Failed";
			case FAIL_LOCKED: return "Failed - quiz is locked";
			case FAIL_NOT_LOCKED: return "Failed - quiz not locked";
			case FAIL_NOT_FOUND: return "Failed - quiz not found";
			case FAIL_NO_ACCESS: return "Failed - no access";
			case FAIL_BAD_STATE: return "Failed - invalid state";
			case FAIL_NO_PARTICIPANTS: return "Failed - no participants";
			case FAIL_INVALID: return "Failed - invalid quiz";

			// Unknown codes are shown with their number instead of failing, so they still appear
			// in logs.
			default: return "***** UNKNOWN COMMAND " + command + " *****";

    }

  }


	// Generic message to string method that prepends the command string to
	// the message string
	public String messageToString(
		byte command,
		DataInputStream in)  {

		String desc     = commandToString(command);
		// Building the description reads the message body from the stream.
		QuizMessage msg = new QuizMessage(command, in);

		return desc + " - " + msg;

  }


	// Returns a responder for this protocol
	@Override
  public ProtocolResponder getResponder()  {

		// Each call returns a new responder.
		return new QuizResponder();

  }
}
