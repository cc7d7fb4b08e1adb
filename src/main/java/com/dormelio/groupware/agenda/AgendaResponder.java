package com.dormelio.groupware.agenda;

import com.dormelio.jinx.ProtocolResponder;

/**
 * The responder of the agenda protocol, handed to the conference
 * connection through {@link AgendaProtocol#getResponder()}. The connection
 * asks nothing of it that the offline client uses, so it only keeps the
 * protocol it answers for.
 */
class AgendaResponder implements ProtocolResponder
{
    private AgendaProtocol protocol;

    AgendaResponder(AgendaProtocol protocol)
    {
        this.protocol = protocol;
    }
}
