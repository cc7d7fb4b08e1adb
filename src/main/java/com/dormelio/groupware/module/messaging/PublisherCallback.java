package com.dormelio.groupware.module.messaging;

/**
 * The <CODE>PublisherCallback</CODE> interface is used for when a message sent to a publisher and a
 * response is needed. A publisher should publish the name of the interface for the listener implemented with the
 * respond method.
 *
 * @see MessagePublisher
 */
public interface PublisherCallback
{
   /**
    * The <CODE>respond(String response)</CODE> method is what the publisher would be expecting to receive once
    * it has sent a message to the <CODE>MessageRouter</CODE>.
    * 
    * @param response the reply from the <CODE>MessagePublisher</CODE>
    */
    public void respond(String response);

   /**
    * The <CODE>respond(Object response)</CODE> method is what the publisher would be expecting to receive once
    * it has sent a message to the <CODE>MessageRouter</CODE>.
    *
    * @param response the reply from the <CODE>MessagePublisher</CODE>
    */
    public void respond(Object response);
}
