package com.dormelio.jinx;

/**
 * Answers the requests a conference server makes for a {@link JinxProtocol} while a connection
 * is live. A protocol hands its responder out through {@link JinxProtocol#getResponder()}.
 */
public interface ProtocolResponder
{
}
