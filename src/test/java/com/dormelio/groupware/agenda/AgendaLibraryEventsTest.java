/*
 * Records library and agenda events as strings in one list and compares whole sequences, so both
 * the events and their order are checked. Each library event is written as its kind, the agenda's
 * name and the requester number given to the library call. The tests cover a full add, rename,
 * activate and remove cycle. They also cover a quota refusal that leaves the library empty and
 * fires no event, and the add, parameter change and removal of a sub-action under a compound
 * action.
 */
package com.dormelio.groupware.agenda;

import static org.junit.Assert.*;

import com.dormelio.groupware.agenda.event.AgendaAdapter;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The events the library panel and editor follow: library add / remove,
 * agenda rename, and items added and removed below a compound action.
 */
public class AgendaLibraryEventsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both the library listener and the agenda listener of the first test write here, so their
     * entries interleave in the order they fired.
     */
    private final List<String> events = new ArrayList<String>();

    private final AgendaLibraryListener libraryListener = new AgendaLibraryListener() {
        public void agendaAdded(AgendaLibraryEvent e) { record("added", e); }
        public void agendaRemoved(AgendaLibraryEvent e) { record("removed", e); }
        public void agendaActivated(AgendaLibraryEvent e) { record("activated", e); }
        public void agendaDeactivated(AgendaLibraryEvent e) { record("deactivated", e); }
        public void agendaAutoloaded(AgendaLibraryEvent e) { record("autoloaded", e); }
    };

    /**
     * The name is read when the event is handled, which is why the entries after the rename show
     * Tuesday.
     */
    private void record(String what, AgendaLibraryEvent e)
    {
        events.add(what + " " + e.getAgenda().getName() + " by " + e.getRequester());
    }

    @Test
    public void addRenameAndRemoveAreReported() throws Exception
    {
        AgendaLibrary library = new AgendaLibrary();
        library.addAgendaLibraryListener(libraryListener);

        Agenda ag = new Agenda("Monday");
        // addAgenda returns the ID it assigns. The same ID is stored on the agenda and found by
        // the static lookup.
        int id = library.addAgenda(ag, (short) 5);
        assertEquals(id, ag.getID());
        assertSame(ag, AgendaLibrary.getAgendaByIDFromAnySession(id));

        ag.addAgendaListener(new AgendaAdapter() {
            public void agendaPropertyChanged(AgendaEvent e)
            {
                events.add("property " + e.getProperty() + " = " + e.getAgenda().getName());
            }
        });
        // Renaming offline goes through the protocol's property setter.
        AgendaProtocol.setProperty(ag, "filename", "Tuesday");
        assertFalse(ag.isModified());

        library.activateAgenda(ag, (short) 5);
        // Removing the active agenda first deactivates it. So "deactivated" comes before
        // "removed", and both carry the remover's requester.
        assertTrue(library.removeAgenda(ag, (short) -32767));

        assertEquals(List.of("added Monday by 5", "property filename = Tuesday",
            "activated Tuesday by 5", "deactivated Tuesday by -32767",
            "removed Tuesday by -32767"), events);
        // After removal the agenda's ID is -1 and the static lookup no longer finds it.
        assertEquals(-1, ag.getID());
        assertNull(AgendaLibrary.getAgendaByIDFromAnySession(id));
        assertNull(library.getActiveAgenda());
    }

    @Test
    public void agendaOverQuotaIsRefusedWithoutEvent() throws Exception
    {
        File big = tmp.newFile("big.elpx");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // 2000 zero bytes make the file twice the quota of 1000 set below.
            out.write(new byte[2000]);
        }
        AgendaLibrary library = new AgendaLibrary();
        library.setQuota(1000);
        library.addAgendaLibraryListener(libraryListener);
        try {
            // The refusal comes before anything is stored or announced, as the two checks after
            // the catch show.
            library.addAgenda(new Agenda("big", big), (short) 1);
            fail("agenda over quota was added");
        } catch (QuotaExceededException expected) {
        }
        assertEquals(0, library.getAllAgendas().length);
        assertTrue(events.isEmpty());
    }

    @Test
    public void subActionChangesReachTheAgenda()
    {
        Agenda ag = new Agenda("Plan");
        AgendaAction compound = new AgendaAction();
        compound.setDescription("Both");
        ag.addNode(compound);

        final List<String> seen = new ArrayList<String>();
        ag.addAgendaListener(new AgendaAdapter() {
            // Listeners on the agenda also receive item events for sub-actions, identified by the
            // ID the agenda assigns.
            public void itemAdded(AgendaEvent e) { seen.add("added " + e.getItem().getID()); }
            public void itemRemoved(AgendaEvent e) { seen.add("removed " + e.getItem().getID()); }
            public void itemPropertyChanged(AgendaEvent e) { seen.add(e.getProperty()); }
        });

        AgendaAction sub = new AgendaAction();
        sub.setCommandName("com.dormelio.engine.command.StartQuizCommand");
        compound.addAction(sub);
        int id = sub.getID();
        // The sub-action has an ID as soon as it joins the compound action, because that action is
        // already in the agenda.
        assertNotEquals(-1, id);
        assertSame(sub, ag.getItemByID(id));
        assertSame(ag, sub.getParentAgenda());

        // A parameter change is reported with the property name parameter:<key>, here
        // parameter:quizName.
        sub.setCommandParameter("quizName", "Week 1");
        compound.removeAction(sub);

        assertEquals(List.of("added " + id, "parameter:quizName", "removed " + id), seen);
        // After removal the agenda no longer holds the sub-action, but it stays modified.
        assertFalse(ag.containsItem(sub));
        assertTrue(ag.isModified());
    }
}
