package com.dormelio.groupware.whiteboard.responder;

import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.jinx.ProtocolResponder;

/**
 * The responder of the whiteboard protocol, handed to the conference
 * connection through WhiteboardProtocol.getResponder(). The connection asks
 * nothing of it that the offline client uses, so it only keeps the
 * protocol it answers for.
 */
public class WhiteboardResponder implements ProtocolResponder
{
	private final WhiteboardProtocol protocol;

	public WhiteboardResponder(WhiteboardProtocol protocol)
	{
		this.protocol = protocol;
	}

	public WhiteboardProtocol getProtocol()
	{
		return protocol;
	}
}
