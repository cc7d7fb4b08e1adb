/*
 * Pairs one received packet with the connection it came from, so the two can be queued together
 * and handed on later.
 */
package com.dormelio.groupware.module.contentcapture;

public class ClientWork
{
  private byte[] packet;
  private ClientConnection connection;

  public ClientWork(ClientConnection connection, byte[] packet)
  {
    this.connection = connection;
    this.packet = packet;
  }

  public ClientConnection getClientConnection()
  {
    return connection;
  }

  public byte[] getPacket()
  {
    return packet;
  }

  public String toString()
  {
    return "ClientWork: " + packet.length + ", connection: " + connection;
  }
}
