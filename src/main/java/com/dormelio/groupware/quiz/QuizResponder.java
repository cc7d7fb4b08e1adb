package com.dormelio.groupware.quiz;

import com.dormelio.jinx.ProtocolResponder;

/**
 * The responder of the quiz protocol, handed to the conference connection
 * through {@link QuizProtocol#getResponder()}. The connection asks nothing of
 * it that the client uses.
 */
class QuizResponder implements ProtocolResponder  {
}
