/*
 * Wires a minimal module by hand. configure(Client, Frame) creates a Bean, attaches the client to
 * it through setClient with a ChairProtocol, and installs it with setBean. getBean then returns
 * that bean, and commands built on the module see the client's offline state.
 */
package com.dormelio.groupware.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandNotOnlineException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.Client;

import java.awt.Frame;

import org.junit.Test;

/**
 * A module's bean on the engine's offline client: its protocol's shared properties have their
 * defaults, its channel is down, it is not the chair, and a command that needs a session
 * fails as not online.
 */
public class OfflineModuleTest
{
	static class Bean extends ApplicationBean
	{
		void attach(Client c)
		{
			// The three nulls fill setClient's remaining arguments; only the client and the
			// protocol are given.
			setClient(c, new ChairProtocol(), null, null, null);
		}
	}

	static class SampleModule extends ModuleAdapter
	{
		SampleModule()
		{
			super("Sample");
		}

		public void configure()
		{
		}

		public void configure(Client c, Frame f)
		{
			Bean b = new Bean();
			b.attach(c);
			setBean(b);
		}
	}

	static class OnlineCommand extends AbstractCommand
	{
		OnlineCommand(Module m)
		{
			super(m);
		}

		protected void doexecute() throws CommandExecutionException
		{
			// Throws CommandNotOnlineException when the module's client has no session, and
			// execute passes it on to the caller.
			validateIsOnline();
		}
	}

	@Test
	public void offlineBeanHasDefaultsAndCommandsNeedASession() throws Exception
	{
		SampleModule m = new SampleModule();
		Client client = new Client();
		m.configure(client, null);
		ApplicationBean bean = m.getBean();

		assertArrayEquals(new short[0], (short[]) bean.getClientList().getProperty(ChairProtocol.PROPERTY));
		assertEquals(Boolean.FALSE, bean.getClientList().getProperty(ChairProtocol.LOCKED_PROPERTY));
		assertFalse(bean.getChannel().isUp());
		assertFalse(ChairProtocol.getChair(client).isMe());
		// A REMOVE_PARTICIPANT message reaches the bean while its participant list is still empty;
		// the test needs only that the call returns without throwing.
		bean.fireChannelData(ChannelDataEvent.getInstance(this, (short) 0, ChairProtocol.REMOVE_PARTICIPANT));

		try
		{
			new OnlineCommand(m).execute();
			throw new AssertionError("executed offline");
		}
		catch (CommandNotOnlineException expected)
		{
		}
	}
}
