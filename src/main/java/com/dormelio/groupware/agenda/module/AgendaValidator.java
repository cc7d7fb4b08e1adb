package com.dormelio.groupware.agenda.module;

import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.LoadMultimediaCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaExecutable;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.event.AgendaAdapter;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.module.action.ActionDependency;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.agenda.module.action.ActionParameter;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorEvent;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorListener;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.TelephonyUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public final class AgendaValidator extends AgendaAdapter
{
  private EmbeddedContentProvider contentProvider; //may be null
  private long transferQuota = 0;
  private long multimediaQuota = 0;
  private long whiteboardQuota = 0;
  private ArrayList agendas = new ArrayList();
  private HashMap agendaProperties = new HashMap();
  /**
   * Calls notify on the validator's own monitor, the one ValidatorThread waits on when nothing is
   * pending. queueCheck schedules this rather than notifying directly.
   */
  private LightweightTimer delayedChecker = new LightweightTimer(
    new Runnable() {
      public void run()
      {
        synchronized(AgendaValidator.this)
        {
          AgendaValidator.this.notify();
        }
      }
    }
  );
  private EventListenerList listenerList = new EventListenerList();
  
  
  public AgendaValidator()
  {
    this(null);
  }
  
  /**
   * Creates a new AgendaValidator that uses the specified content provider
   * to compute validity for embedded agenda items&mdash;such as slides,
   * whiteboard content, quizzes, etc.  No validatity checking will be performed
   * for embedded items if the specified content provider is null.
   * 
   * @param contentProvider the embedded content provider, or null 
   */
  public AgendaValidator(EmbeddedContentProvider contentProvider)
  {
    this.contentProvider = contentProvider;

    // The checking thread starts here and runs until interrupted. It waits on this object's
    // monitor whenever no check is pending. It takes the daemon status of the constructing thread.
    ValidatorThread th = new ValidatorThread();
    th.start();
  }
  
  /**
   * Sets the transfer quota used for check of agenda file item validity.
   * The lack of a transfer quota should be indicate by a quota of 0.
   * @param quota the quota or 0
   */
  public void setTransferQuota(long quota)
  {
    // Zero or less means no quota. Each change queues a quota recheck of load-file commands in
    // every monitored agenda.
    transferQuota = quota;
    recheckQuotas(LoadFileCommand.class);
  }
  
  /**
   * Returns the current transfer quota.
   * @return the transfer quota (0 for none)
   */
  public long getTransferQuota()
  {
    return transferQuota;
  }
  
  /**
   * Sets the multimedia quota used for check of agenda file item validity.
   * The lack of a multimedia quota should be indicate by a quota of 0.
   * @param quota the quota or 0
   */
  public void setMultimediaQuota(long quota)
  {
    multimediaQuota = quota;
    recheckQuotas(LoadMultimediaCommand.class);
  }
  
  /**
   * Returns the current multimedia quota.
   * @return the multimedia quota (0 for none)
   */
  public long getMultimediaQuota()
  {
    return multimediaQuota;
  }
  
  /**
   * Sets the whiteboard quota used for check of agenda file item validity.
   * The lack of a whiteboard quota should be indicated by a quota of 0.
   * @param quota the quota or 0
   */
  public void setWhiteboardQuota(long quota)
  {
    whiteboardQuota = quota;
    recheckQuotas(LoadWhiteboardCommand.class);
  }
  
  /**
   * Returns the current whiteboard quota.
   * @return the whiteboard quota or 0
   */
  public long getWhiteboardQuota()
  {
    return whiteboardQuota;
  }
  
  
  /**
   * Registers an agenda with the validator, triggering
   * an initial check of its content.  Future changes to the agenda will
   * also be monitored and the validities of the contents will be automatically
   * updated.
   * 
   * @param agenda the agenda to montior
   * 
   * @see #stopMonitoring
   */
  public synchronized void monitor(Agenda agenda)
  {
    // A second monitor call for the same agenda is ignored. The first registration queues a full
    // check.
    if(agendas.contains(agenda))
      return;

    agendas.add(agenda);
    agendaProperties.put(agenda, new AgendaProperties(agenda));
    agenda.addAgendaListener(this);
    queueCheck(agenda, Check.EVERYTHING, null, null);
  }

  /**
   * Cancels monitoring of the specified agenda.  Monitoring can be
   * reinitiated by calling the {@link #monitor} method.
   * @param agenda the agenda to forget
   * @see #monitor(Agenda)
   */
  public synchronized void stopMonitoring(Agenda agenda)
  {
    // Queued checks go away with the properties, and later queueCheck calls for this agenda do
    // nothing.
    agenda.removeAgendaListener(this);
    agendas.remove(agenda);
    agendaProperties.remove(agenda);
  }
  
  /**
   * Returns the agenda&ndash;level problems currently outstanding for the 
   * specified agenda.
   * 
   * @param agenda the agenda for which to return problems
   * @return the agenda's problems or <b>null</b> if no problems have
   * been detected or if the specified agenda is not monitored
   */
  public synchronized AgendaValidatorEvent[] getProblems(Agenda agenda)
  {
    AgendaProperties props = (AgendaProperties) agendaProperties.get(agenda);
    return (props != null) ? props.getAgendaProblems() : null;
  }
  
  /**
   * Returns the problems currently outstanding for the specified agenda item.
   * 
   * @param item the item for which to return problems
   * @return the item's problems or <b>null</b> if no problems have been
   * detected or the item's agenda is not monitored
   */
  public synchronized AgendaValidatorEvent[] getProblems(AgendaItem item)
  {
    AgendaProperties props = (AgendaProperties) agendaProperties.get(
      item.getParentAgenda());
    return (props != null) ? props.getItemProblems(item) : null;
  }
  
  
  /**
   * Places a check of the specified agenda on the queue.  If a check for the
   * same item is already queued, the new check types are merged into it.
   * If the queue was altered, the agenda is moved to the front of the
   * agenda list.  The validator thread is woken after a short delay.
   * 
   * @param agenda the agenda to check
   * @param checkTypes the check types to perform
   * @param item the item to queue for checks of quota and command,
   * dependencies, or <b>null</b>
   * @param commandInterface the load command interface class to check quotas,
   * or <b>null</b>
   */
  private synchronized void queueCheck(Agenda agenda, int checkTypes,
    AgendaItem item, Class commandInterface)
  {
    AgendaProperties props = (AgendaProperties) agendaProperties.get(agenda);
    if(props != null)
    {
      Check ch = new Check(checkTypes, item, commandInterface);
      // processNextCheck takes checks from the first agenda in the list that has any, so an agenda
      // whose queue changed is moved to the front.
      if(props.addCheck(ch))
      {
        agendas.remove(agenda);
        agendas.add(0, agenda);
      }
      // The timer notifies the waiting validator thread after about a second, giving edits in
      // quick succession a chance to merge first.
      delayedChecker.scheduleIn(1000);
    }
  }
  
  private void recheckQuotas(Class commandInterface)
  {
    synchronized(this)
    {
      Iterator itr = new ArrayList(agendas).iterator();
      while(itr.hasNext())
      {
        Agenda ag = (Agenda) itr.next();
        // Checks with no item are never merged, so each call appends a new agenda-wide quota check
        // per agenda.
        queueCheck(ag, Check.LOAD_QUOTA, null, commandInterface);
      }
    }
  }
  
  public void recheckIntegerLimits(Class commandInterface)
  {
    synchronized(this)
    {
      Iterator itr = new ArrayList(agendas).iterator();
      while(itr.hasNext())
      {
        Agenda ag = (Agenda) itr.next();
        queueCheck(ag, Check.INTEGER_LIMITS, null, commandInterface);
      }
    }
  }
  
  
  public void addAgendaValidatorListener(AgendaValidatorListener l)
  {
    listenerList.add(AgendaValidatorListener.class, l);
  }
  
  public void addAgendaValidatorListener(Agenda agenda,
    AgendaValidatorListener l)
  {
    listenerList.add(AgendaSpecificListener.class,
      new AgendaSpecificListener(agenda, l));
  }

  public void removeAgendaValidatorListener(AgendaValidatorListener l)
  {
    listenerList.remove(AgendaValidatorListener.class, l);
  }
  
  public void removeAgendaValidatorListener(Agenda agenda,
    AgendaValidatorListener l)
  {
    // Each registration creates a new wrapper, so matching is on the wrapped agenda and listener
    // by identity. Only the first match is removed per call.
    AgendaSpecificListener[] sls =
      listenerList.getListeners(AgendaSpecificListener.class);
    for(int i = 0; i < sls.length; i++)
    {
      AgendaSpecificListener sl = sls[i];
      if(sl.agenda == agenda && sl.listener == l)
      {
        listenerList.remove(AgendaSpecificListener.class, sl);
        break;
      }
    }
  }
  
  private void fireAgendaValidatorEvent(AgendaValidatorEvent e)
  {
    // EventListenerList stores pairs of listener class and listener, hence stepping by 2 from the
    // last pair. Agenda-specific wrappers receive only events whose agenda is the same object as
    // theirs.
    Object[] ls = listenerList.getListenerList();
    for(int i = ls.length - 2; i >= 0; i -= 2) // Process the listeners last to first
    {
      AgendaValidatorListener l = null;
      if(ls[i] == AgendaValidatorListener.class)
        l = (AgendaValidatorListener) ls[i + 1];
      else if(ls[i] == AgendaSpecificListener.class)
      {
        AgendaSpecificListener sl = (AgendaSpecificListener) ls[i + 1];
        if(sl.agenda == e.getAgenda())
          l = sl.listener;
      }

      if(l != null)
      {
        // IDs other than 1 and 2 reach no listener.
        switch(e.getID())
        {
          case 1: // problem found
            l.problemFound(e);
            break;
          case 2: // problem resolved
            l.problemResolved(e);
            break;
        }
      }
    }
  }
  
  /**
   * Returns a <code>CompatibilityReport</code> for use with the Agenda
   * Designer or other tools needing to check for anomalies, but which rely
   * on the persisted representation of an Agenda more than its state.
   *
   * @param agenda the agenda to check compatibility for
   * 
   * @return the <code>CompatibilityReport</code>
   */
  public static CompatibilityReport checkCompatibility(Agenda agenda)
  {
    CompatibilityReport rep = new CompatibilityReport();

    float vers = agenda.getVersion();
    // Versions above 1 are flagged; the report's -1 default means supported.
    if(vers > 1)
      rep.setUnsupportedVersion(vers);

    // Only top-level action nodes are scanned, with their sub-actions reached through
    // checkKnownCommands. Files are not checked.
    for(int i = 0; i < agenda.getNodeCount(); i++)
    {
      AgendaNode node = agenda.getNode(i);
      if(node instanceof AgendaAction)
        checkKnownCommands((AgendaAction) node, rep);
    }
    
    return rep;
  }

  private static void checkKnownCommands(AgendaExecutable executable,
    CompatibilityReport report)
  {
    String cmd = executable.getCommandName();
    // A null command name is not reported as unknown.
    if(cmd != null && Actions.getAction(cmd) == null)
      report.addUnknownCommand(executable);

    if(executable instanceof AgendaAction)
    {
      AgendaAction act = (AgendaAction) executable;
      for(int i = 0; i < act.getActionCount(); i++)
        checkKnownCommands(act.getAction(i), report);
    }
  }
  
  
  // Actions performed on an Agenda require that the validator update its
  // agenda validity information.  This happens indirectly from AgendaEvents
  // that indicate changes to the Actions.
 
  @Override
  /**
   * Queues quota, command and dependency checks for an added file or
   * non-compound action.
   */
  public void itemAdded(AgendaEvent e)
  {
    Agenda ag = e.getAgenda();
    AgendaItem it = e.getItem();
    
    // 58 is LOAD_QUOTA|COMMAND_OF|DEPENDENCIES_OF|DEPENDENCIES_ON (2+8+16+32). Compound actions
    // queue nothing.
    if(it instanceof AgendaFile)
      queueCheck(ag, 58, it, null);
    else if(it instanceof AgendaAction && !((AgendaAction) it).isCompoundAction())
      queueCheck(ag, 58, it, null);
  }

  @Override
  /**
   * Queues quota checks and checks of dependencies on a removed file or
   * non-compound action.
   */
  public void itemRemoved(AgendaEvent e)
  {
    Agenda ag = e.getAgenda();
    AgendaItem it = e.getItem();
    
    // 34 is LOAD_QUOTA|DEPENDENCIES_ON (2+32). A removed item's own command and dependencies no
    // longer matter; only the quota and the items that relied on it do.
    if(it instanceof AgendaFile)
      queueCheck(ag, 34, it, null);
    else if(it instanceof AgendaAction && !((AgendaAction) it).isCompoundAction())
      queueCheck(ag, 34, it, null);
  }
  
  @Override
  /**
   * Queues checks when the command or a parameter of a file or
   * non-compound action changes.
   */
  public void itemPropertyChanged(AgendaEvent e)
  {
    Agenda ag = e.getAgenda();
    AgendaItem it = e.getItem();
    
    if(it instanceof AgendaFile)
    {
      String prop = e.getProperty();
      // Only the command and properties whose names start with "parameter" affect validity. Other
      // property changes queue nothing.
      if(prop.equals("command") || prop.startsWith("parameter"))
        queueCheck(ag, 58, it, null);
    }
    else if(it instanceof AgendaAction && !((AgendaAction) it).isCompoundAction())
    {
      String prop = e.getProperty();
      if(prop.equals("command") || prop.startsWith("parameter"))
        queueCheck(ag, 58, it, null);
    }
  }
  

  /**
   * A work item, when passed to the processing queue, includes the Agenda
   * that needs checking, the item under test, and types of checks to perform.
   * The check types may fall under one or more of:
   * 
   * <ul>
   * <li> <b>Quota</b> &mdash; An Agenda&ndash;wide test of exceeding
   *      quota limits.
   * <li> <b>Command of</b> &mdash; A test of an individual AgendaFile or
   *      AgendaAction.  
   * <li> <b>Dependencies on</b> &mdash; Checks of dependencies on
   *      an individual AgendaFile or AgendaAction.
   * <li> <b>Dependencies of</b> &mdash; Checks of dependencies for an
   *      AgendaAction
   * </ul>
   * 
   * The allowed potential check types are:
   * <ul>
   * <li> {@link #EVERYTHING} &mdash; The entire agenda needs to be checked;
   *      this implies the existence of Quota, Command of, and Dependencies
   *      on/of checks.
   * <li> {@link #LOAD_QUOTA} &mdash; Only the specified item's
   *      quota is in question (and there is no item)
   * <li> {@link #INTEGER_LIMITS} &mdash; Only the integer parameters of
   *      commands with the specified command interface are in question.
   * <li> {@link #COMMAND_OF} &mdash; Only the specified item's
   *      command validity is in question, specified in the Check's
   *      AgendaItem field.
   * <li> {@link #DEPENDENCIES_OF} &mdash;  Only the specified
   *      item's dependencies are in question apart from the command checks.
   * <li> {@link #DEPENDENCIES_ON} &mdash;  Only dependencies on the specified
   *      item need to be checked.
   * </ul>
   * 
   * Either the {@link #EVERYTHING} check type must be specified and
   * no item or command interface class, or at least one of the the quota/
   * command/dependencies checks must be in effect.
   */
  private static class Check
  {
    /**
     * These are bit flags combined with |. EVERYTHING is used alone and tested by equality, never
     * as a bit.
     */
    public static final int EVERYTHING = 1;
    public static final int LOAD_QUOTA = 2;
    public static final int INTEGER_LIMITS = 4;
    public static final int COMMAND_OF = 8;
    public static final int DEPENDENCIES_OF = 16;
    public static final int DEPENDENCIES_ON = 32;
    
    private int types;
    private AgendaItem item;
    private Class commandInterface;

    public Check(int types, AgendaItem item, Class commandInterface)
    {
      this.types = types;
      this.item = item;
      this.commandInterface = commandInterface;
    }
    
    /**
     * Adds the specified types to this check type set if any of them is
     * not yet set, else returns false.
     * @param types the types to add to this check's type set
     * @return whether the this set was altered as a result of the operation
     */
    public boolean addTypes(int types)
    {
      // Returns false only when every bit in types is already set. With 58 stored (2+8+16+32),
      // adding 34 changes nothing and returns false. Adding 4 returns true and leaves 62.
      boolean alreadySet = true;
      for(int i = 0; i < 32; i++) // assume int bits
      {
        if((types >> i & 0x01) == 1 && (this.types >> i & 0x01) == 0)
        {
          alreadySet = false;
          break;
        }
      }
      
      if(alreadySet)
        return false;
      
      this.types |= types;
      return true;
    }

    public int getTypes()
    {
      return types;
    }

    public AgendaItem getItem()
    {
      return item;
    }

    public Class getCommandInterface()
    {
      return commandInterface;
    }
  }
  
  /**
   * The <code>AgendaProperties</code> class tracks the validator-maintained
   * properties for an agenda: per-agenda and per-item problem states, and
   * the queue of checks yet to be performed.
   */
  private class AgendaProperties
  {
    private Agenda agenda;
    private ArrayList checkQueue = new ArrayList();
    private HashMap problems = new HashMap();
    
    private AgendaProperties(Agenda agenda)
    {
      this.agenda = agenda;
    }
    
    /**
     * Adds a check to the queue of checks for the agenda of this
     * <code>AgendaProperties</code> instance, merging it into an existing
     * check of the same item if there is one.
     * @param check the check to be added
     * @return whether and only whether or not the internal list was altered
     * as a result of the new check being added
     * @see Check#EVERYTHING
     */
    public boolean addCheck(Check check)
    {
      // EVERYTHING checks and checks with no item are always appended, never merged. Item checks
      // merge into the first queued check of the same item, compared by identity, and that check's
      // command interface is kept.
      if(check.getTypes() != Check.EVERYTHING)
      {
        AgendaItem it = check.getItem();
        if(it != null)
        {
          // Merge the new check types into an existing check of the same item
          Iterator itr = checkQueue.iterator();
          while(itr.hasNext())
          {
            Check ch = (Check) itr.next();
            if(ch.getItem() == it)
              return ch.addTypes(check.getTypes());
          }
        }
      }
      
      checkQueue.add(check);
      return true;
    }
    
    /**
     * Returns the first check queued for the agenda, or <b>null</b> if
     * the check queue is empty.
     * 
     * @return the first queued Check
     */
    public Check popFirstCheck()
    {
      Check check = null;
      if(checkQueue.size() != 0)
        check = (Check) checkQueue.remove(0);

      return check;
    }
    
    
    public void setQuotaProblem(int problem, Object culprit)
    {
      // Quota problems are agenda-level and stored under the null item.
      setProblem(null, problem, culprit, 0);
    }
    
    public void setCommandProblem(AgendaItem item, int problem, Object culprit)
    {
      setProblem(item, problem, culprit, 1);
    }
    
    public void setDependencyProblem(AgendaItem item, int problem, Object culprit)
    {
      setProblem(item, problem, culprit, 2);
    }
    
    /**
     * Adds or removes an outstanding problem for the specified item (or the agenda
     * itself if null) based on the new problem value.  If a new problem was set
     * using the item/type pair, an event will be fired so listeners can perform
     * notifications of problem occurrence.  When a problem is removed, a
     * resolution event is fired, and the item's entry is dropped once it has
     * no problems left.
     * 
     * @param item the item to set the problem for, or null to set the Agenda state
     * @param problem the new problem value, or -1 to unset it
     * @param culprit the culprit AgendaNode, if there is one
     * @param kind 0 for quota, 1 for command, 2 for dependency problems
     * 
     * @see AgendaValidatorEvent
     */
    private void setProblem(AgendaItem item, int problem, Object culprit,
      int kind)
    {
      // -1 clears the slot for the given kind, and any other value replaces it. item is null for
      // agenda-level problems, which HashMap accepts as a key.
      AgendaValidatorEvent fired = null;
      synchronized(problems)
      {
      if(problem != -1)
      {
        Problems probs = (Problems) problems.get(item);
        if(probs == null)
        {
          probs = new Problems();
          problems.put(item, probs);
        }
        
        // ID 1 marks a found problem; fireAgendaValidatorEvent sends it to problemFound.
        AgendaValidatorEvent e = new AgendaValidatorEvent(AgendaValidator.this,
          1, agenda, item, problem, culprit);
        switch(kind)
        {
          case 0:
            // An event fires only when the new event is not equal to the stored one by
            // AgendaValidatorEvent.equals. Re-running a check with the same outcome therefore
            // notifies nobody.
            if(!e.equals(probs.quotaProblem))
            {
              probs.quotaProblem = e;
              fired = e;
            }
            break;
          case 1:
            if(!e.equals(probs.commandProblem))
            {
              probs.commandProblem = e;
              fired = e;
            }
            break;
          case 2:
            if(!e.equals(probs.dependencyProblem))
            {
              probs.dependencyProblem = e;
              fired = e;
            }
            break;
        }
      }
      else
      {
        AgendaValidatorEvent e = null;

        Problems probs = (Problems) problems.get(item);
        if(probs != null)
        {
          switch(kind)
          {
            case 0:
              if(probs.quotaProblem != null)
              {
                e = probs.quotaProblem;
                probs.quotaProblem = null;
              }
              break;
            case 1:
              if(probs.commandProblem != null)
              {
                e = probs.commandProblem;
                probs.commandProblem = null;
              }
              break;
            case 2:
              if(probs.dependencyProblem != null)
              {
                e = probs.dependencyProblem;
                probs.dependencyProblem = null;
              }
              break;
          }
          
          // The entry is dropped once all three slots are empty, so getProblems returns null
          // rather than an empty array for a problem-free item.
          if(probs.areResolved())
            problems.remove(item);

          if(e != null)
          {
            // The resolution event copies the stored problem's fields under ID 2, so listeners
            // learn which problem went away.
            e = new AgendaValidatorEvent(AgendaValidator.this, 
              2, e.getAgenda(), e.getItem(),
              e.getProblem(), e.getCulprit());
            fired = e;
          }
        }
      }
      }
      if(fired != null)
        fireAgendaValidatorEvent(fired);
    }
    
    public AgendaValidatorEvent[] getAgendaProblems()
    {
      return getProblems(null);
    }
    
    public AgendaValidatorEvent[] getItemProblems(AgendaItem item)
    {
      return getProblems(item);
    }
    
    private boolean hasCommandProblem(AgendaItem item)
    {
      synchronized(problems)
      {
        Problems probs = (Problems) problems.get(item);
        return probs != null && probs.commandProblem != null;
      }
    }
    
    private AgendaValidatorEvent[] getProblems(Object object)
    {
      synchronized(problems)
      {
      AgendaValidatorEvent[] ret = null;

      Problems probs = (Problems) problems.get(object);
      if(probs != null)
      {
        ArrayList l = new ArrayList();
        if(probs.quotaProblem != null)
          l.add(probs.quotaProblem);
        if(probs.commandProblem != null)
          l.add(probs.commandProblem);
        if(probs.dependencyProblem != null)
          l.add(probs.dependencyProblem);
        
        if(l.size() != 0)
          ret = (AgendaValidatorEvent[]) l.toArray(new AgendaValidatorEvent[0]);
      }
      
      return ret;
      }
    }
    
    
    /**
     * One slot per problem kind; a newer problem of the same kind replaces the older one.
     */
    private class Problems
    {
      public AgendaValidatorEvent quotaProblem;
      public AgendaValidatorEvent commandProblem;
      public AgendaValidatorEvent dependencyProblem;
      
      public boolean areResolved()
      {
        return quotaProblem == null && commandProblem == null &&
          dependencyProblem == null;
      }
    }
  }
  
  
  /**
   * The <code>ValidatorThread</code> class works through the checks queued
   * for the Agendas under the validator's management, checking validities of
   * both global and item-centric states, and waits while no checks are
   * pending.
   */
  private class ValidatorThread extends Thread
  {
    public ValidatorThread()
    {
      super("Agenda Validator");
      setPriority(Thread.NORM_PRIORITY);
    }
    
    public void run()
    {
      try
      {
        while(true)
        {
          if(!processNextCheck())
          {
            synchronized(AgendaValidator.this)
            {
              AgendaValidator.this.wait();
            }
          }
        }
      }
      catch(InterruptedException ex)
      {
        // exit
      }
    }
    
    private boolean processNextCheck()
    {
      Agenda ag;
      Check ch;
      
      // Only taking the check happens under the lock. processCheck runs unlocked, so queueCheck
      // callers are not blocked for the length of a check, and listeners are called on this
      // thread.
      synchronized(AgendaValidator.this)
      {
        if(agendas.size() == 0)
          return false;
        
        ag = null;
        ch = null;
        for(int i = 0; i < agendas.size() && ch == null; i++)
        {
          ag = (Agenda) agendas.get(i);
          AgendaProperties props = (AgendaProperties) agendaProperties.get(ag);
          ch = props.popFirstCheck();
        }
        if(ch == null)
          return false;
      }
      
      processCheck(ag, ch);
      return true;
    }
    
    private void processCheck(Agenda agenda, Check check)
    {
      AgendaProperties props;
      synchronized(AgendaValidator.this)
      {
        props = (AgendaProperties) agendaProperties.get(agenda);
      }
      if(props == null)
        return;
      
      int types = check.getTypes();
      
      // EVERYTHING is recognised only when it is the sole bit set.
      if(types == Check.EVERYTHING)
      {
        checkEverything(agenda, props);
      }
      else
      {
        AgendaItem it = check.getItem();
        Class cmd = check.getCommandInterface();
        
        // A command interface marks an agenda-wide recheck from a quota setter or
        // recheckIntegerLimits. Then only the LOAD_QUOTA and INTEGER_LIMITS bits apply and the
        // item is ignored.
        if(cmd != null)
        {
          if((types & Check.LOAD_QUOTA) != 0)
            validateQuota(agenda, cmd, props);
          if((types & Check.INTEGER_LIMITS) != 0)
            checkInteger(agenda, cmd, props);
        }
        else if(it instanceof AgendaFile)
        {
          AgendaFile f = (AgendaFile) it;
          if((types & Check.LOAD_QUOTA) != 0)
            checkQuota(agenda, f, props);
          if((types & Check.COMMAND_OF) != 0)
            validateFileCommand(agenda, f, props);
          if((types & Check.DEPENDENCIES_OF) != 0)
            validateFileDependency(agenda, f, props);
          if((types & Check.DEPENDENCIES_ON) != 0)
            checkDependenciesOnFile(agenda, f, props);
        }
        else if(it instanceof AgendaAction)
        {
          AgendaAction act = (AgendaAction) it;
          if((types & Check.LOAD_QUOTA) != 0)
            checkQuota(agenda, act, props);
          if((types & Check.COMMAND_OF) != 0)
            validateActionCommand(agenda, act, props);
          if((types & Check.DEPENDENCIES_OF) != 0)
            validateActionDependencies(agenda, act, props);
          if((types & Check.DEPENDENCIES_ON) != 0)
            checkDependenciesOnAction(agenda, act, props);
        }
      }
    }
    
    private void checkEverything(Agenda agenda, AgendaProperties properties)
    {
      validateQuota(agenda, LoadFileCommand.class, properties);
      validateQuota(agenda, LoadMultimediaCommand.class, properties);
      validateQuota(agenda, LoadWhiteboardCommand.class, properties);
      
      AgendaFile[] fs = agenda.getFiles();
      for(int i = 0; i < fs.length; i++)
      {
        AgendaFile f = fs[i];
        validateFileCommand(agenda, f, properties);
        validateFileDependency(agenda, f, properties);
      }

      AgendaNode n = agenda.getFirstNode();
      while(n != null)
      {
        if(n instanceof AgendaAction)
        {
          AgendaAction act = (AgendaAction) n;
          validateActionCommand(agenda, act, properties);
          validateActionDependencies(agenda, act, properties);
        }

        n = agenda.getNodeAfter(n, true);
      }
    }
    
    private void checkDependenciesOnFile(Agenda agenda, AgendaFile file, 
      AgendaProperties properties)
    {
      // Check each action (look)
      AgendaNode n = agenda.getFirstNode();
      while(n != null)
      {
        if(n instanceof AgendaAction)
        {
          AgendaAction act = (AgendaAction) n;
          // Any action with a known command is revalidated, since its file, quiz or screen
          // parameters may point at the changed file.
          ActionInfo a = Actions.getAction(act.getCommandName());
          if(a != null)
          {
            // revalidate everything about the action
            validateActionCommand(agenda, act, properties);
            validateActionDependencies(agenda, act, properties);
          }
        }
          
        n = agenda.getNodeAfter(n, true);
      }
    }
    
    private void checkDependenciesOnAction(Agenda agenda, AgendaAction action, 
      AgendaProperties properties)
    {
      // First check the file; is this a load action?
      ActionInfo a = Actions.getAction(action.getCommandName());
      if(a != null && a.isLoadAction())
      {
        // In this case, we need to only check file dependencies, which could
        // have been affected by a new/altered file reference.
        AgendaFile[] fs = agenda.getFiles();
        for(int i = 0; i < fs.length; i++)
        {
          AgendaFile f = fs[i];
          validateFileDependency(agenda, f, properties);
        }
      }
      
      // Now check all the other action dependencies; all actions are affected
      AgendaNode n = agenda.getFirstNode();
      while(n != null)
      {
        if(n instanceof AgendaAction)
        {
          AgendaAction act = (AgendaAction) n;
          validateActionDependencies(agenda, act, properties);
        }
        
        n = agenda.getNodeAfter(n, true);
      }
    }
    
    /**
     * Verifies the load quota associated with load/RunFileCommand action
     * commands.
     */
    private void validateQuota(Agenda agenda,
      Class loadCommandInterface, AgendaProperties properties)
    {
      long quota = 0, total = 0;

      if(loadCommandInterface == LoadFileCommand.class)
        quota = transferQuota;
      else if(loadCommandInterface == LoadMultimediaCommand.class)
        quota = multimediaQuota;
      else if(loadCommandInterface == LoadWhiteboardCommand.class)
        quota = whiteboardQuota;
      
      // A quota of zero or less means no limit and clears the agenda's quota slot if it holds this
      // interface's problem.
      if(quota > 0)
      {
        // Add in the auto-loads; we can assume (initially) that file availability
        // has been detected...
        for(int i = 0; i < agenda.getFileCount(); i++)
        {
          // Sizes are read from disk. java.io.File.length gives 0 for a missing file, so absent
          // files count as empty.
          AgendaFile f = agenda.getFile(i);
          if(f.isAutoload())
          {
            ActionInfo a = Actions.getAction(f.getCommandName());
            if(a != null && a.getCommandInterface() == loadCommandInterface)
              total += new File(f.getPath()).length();
          }
        }
        
        // Each load action adds the size of the agenda file it names. A file loaded by two actions
        // counts twice, and a name matching no agenda file adds nothing. Example: quota 1000, an
        // auto-load file of 400 bytes and an action loading a 700-byte file give 1100, which is
        // problem 11.
        AgendaNode n = agenda.getFirstNode();
        while(n != null)
        {
          if(n instanceof AgendaAction)
          {
            AgendaAction act = (AgendaAction) n;
            ActionInfo a = Actions.getAction(act.getCommandName());
            if(a != null && a.getCommandInterface() == loadCommandInterface)
            {
              String fileName = act.getCommandParameter("file");
              if(fileName != null)
              {
                AgendaFile f = agenda.getFileByName(fileName);
                if(f != null)
                  total += new File(f.getPath()).length();
              }
            }
          }
          
          n = agenda.getNodeAfter(n, true);
        }

        if(total > quota)
        {
          // The culprit is the command interface class. All three interfaces share the single
          // agenda-level quota slot, so a later overrun replaces an earlier one.
          properties.setQuotaProblem(11,
            loadCommandInterface);
          return;
        }
      }

      AgendaValidatorEvent[] current = properties.getAgendaProblems();
      if(current != null && current[0].getCulprit() == loadCommandInterface)
        properties.setQuotaProblem(-1, null);
    }
    
    private void checkQuota(Agenda agenda, AgendaExecutable executable,
      AgendaProperties properties)
    {
      String cmdName = executable.getCommandName();
      ActionInfo a;
      // Only known load commands affect a quota. The recheck covers the whole agenda for that
      // command's interface, not just this item.
      if(cmdName == null || cmdName.length() == 0 || (a = Actions.getAction(cmdName)) == null || !a.isLoadAction()) // no command or not a load action?  skip
        return;

      // Otherwise, just use the generic quota calculator
      validateQuota(agenda, a.getCommandInterface(), properties);
    }

    private void checkInteger(Agenda agenda, Class loadCommandInterface, AgendaProperties properties)
    {
      // Check the integer parameters of the files' commands
      for(int i = 0; i < agenda.getFileCount(); i++)
      {
        AgendaFile f = agenda.getFile(i);
        ActionInfo a = null;
        String cmd = f.getCommandName();
        if(cmd != null && cmd.length() != 0)
          a = Actions.getAction(cmd);

        if(a != null && a.getCommandInterface() == loadCommandInterface)
        {
          validateFileCommand(agenda, f, properties);
          ActionParameter[] params = a.getParameters();
          for(int j = 0; j < params.length && !properties.hasCommandProblem(f); j++)
          {
            ActionParameter param = params[j];
            if(param.getType() == 2) // integer
            {
              String val = f.getCommandParameter(param.getName());
              validateInteger(agenda, f, param.getName(), val, properties);
            }
          }        
        }       
      }
      
      // Now check the integer parameters of the actions
      AgendaNode n = agenda.getFirstNode();
      while(n != null)
      {
        if(n instanceof AgendaAction)
        {
          AgendaAction act = (AgendaAction) n;
          ActionInfo a = Actions.getAction(act.getCommandName());
          if(a != null && a.getCommandInterface() == loadCommandInterface)
          {
            validateActionCommand(agenda, act, properties);
            ActionParameter[] params = a.getParameters();
            for(int j = 0; j < params.length && !properties.hasCommandProblem(act); j++)
            {
              ActionParameter param = params[j];
              if(param.getType() == 2) // integer
              {
                String val = act.getCommandParameter(param.getName());
                validateInteger(agenda, act, param.getName(), val, properties);
              }
            }
          }
        }

        n = agenda.getNodeAfter(n, true);
      }
    }
    
    
    private void validateFileDependency(Agenda agenda, AgendaFile file,
      AgendaProperties properties)
    {
      // An auto-load file needs no loading action. Any other file must be named by the "file"
      // parameter of some load action in the agenda, else problem 43.
      if(!file.isAutoload())          // don't check if auto-load
      {
        boolean resolved = false;
        
        // Check each action
        AgendaNode n = agenda.getFirstNode();
        while(n != null)
        {
          if(n instanceof AgendaAction)
          {
            // If found to resolve, terminate walk
            if(resolveFileDependenciesAgainst(agenda, file, (AgendaAction) n))
            {
              resolved = true;
              break;
            }
          }
          
          n = agenda.getNodeAfter(n, true);
        }

        if(!resolved)
        {
          properties.setDependencyProblem(file,
            43, null);
          return;
        }
      }
      
      properties.setDependencyProblem(file,
        -1, null);
    }
    
    private void validateActionDependencies(Agenda agenda, AgendaAction action,
      AgendaProperties properties)
    {
      ActionInfo a = null;
      
      String cmd = action.getCommandName();
      if(cmd != null && cmd.length() != 0)
        a = Actions.getAction(cmd);
      
      // No/unknown command or dependencies not to be checked?  Skip
      if(a != null && (a.requiresActivation() || a.requiresEnabling()))
      {
        // Actions that need no activation start out activated, and the enabled state starts from
        // the command's default. The backward walk can overturn each of these only once.
        DependencyState st = new DependencyState(!a.requiresActivation(),
          a.isDefaultEnabled());
        
        // Check each action (look)
        boolean resolved = false;
        // The walk goes backwards from the action, so the nearest earlier activating,
        // deactivating, enabling or disabling step decides each state. The activatedSet and
        // enabledSet flags stop more distant finds from overriding it.
        AgendaNode n = agenda.getNodeBefore(action, true);
        while(n != null)
        {
          if(n instanceof AgendaAction)
          {
            // oldActivated lets the loop see the step that first activates the action. Once the
            // action is activated but not enabled, the walk stops rather than look further back
            // for an enabler.
            boolean oldActivated = st.activated;
            if(resolveActionDependenciesAgainst(agenda, action, a, st,
              (AgendaAction) n))
            {
              resolved = true;
              break;
            }
            // If we just became activated but are not enabled, then stop
            else if(!oldActivated && st.activated && !st.enabled)
              break;
          }
          
          n = agenda.getNodeBefore(n, true);
        }
        
        if(!resolved)
        {
          // Now check each auto-load file; files definitely come "before"
          AgendaFile[] fs = agenda.getFiles();
          // Auto-load files are taken as coming before every action. They are consulted only when
          // the node walk did not settle both states.
          for(int i = 0; i < fs.length; i++)
          {
            AgendaFile f = fs[i];
            if(f.isAutoload())
            {
              if(resolveActionDependenciesAgainst(agenda, action, a, st, f))
                break;
            }
          }
        }

        // This reads as (requiresEnabling && !enabled) || reason == 4, so an explicit disable is
        // reported as 41 even for a command that needs no enabling. Enabling is tested before
        // activation, so when both fail only 41 is recorded.
        if(a.requiresEnabling() && !st.enabled || st.reason == 4)
        {
          properties.setDependencyProblem(action,
            41, st.culprit);
          return;
        }
        else if(a.requiresActivation() && !st.activated || st.reason == 2)
        {
          // Not activated, or deactivated by the culprit node (reason 2).
          properties.setDependencyProblem(action,
            42, st.culprit);
          return;
        }
      }

      properties.setDependencyProblem(action,
        -1, null);
    }

    private boolean resolveFileDependenciesAgainst(Agenda agenda,
      AgendaFile file, AgendaAction action)
    {
      // If auto-load file, then assume resolves
      if(file.isAutoload())
        return true;
      
      ActionInfo a = null;
      
      String cmd = action.getCommandName();
      if(cmd != null && cmd.length() != 0)
        a = Actions.getAction(cmd);
      
      if(a != null && a.isLoadAction()) // load action?
      {
        String fileName = action.getCommandParameter("file");
        if(fileName != null && fileName.equals(file.getName()))
          return true;
      }
      
      return false;
    }
    
    private boolean resolveActionDependenciesAgainst(Agenda agenda,
      AgendaAction action, ActionInfo actionInfo, DependencyState state,
      AgendaExecutable executable)
    {
      ActionInfo exeInfo = null;
      
      String cmd = executable.getCommandName();
      if(cmd != null && cmd.length() != 0)
        exeInfo = Actions.getAction(cmd);
      
      if(exeInfo != null)
      {
        ActionDependency dep = actionInfo.getDependency(
          exeInfo.getCommandInterface());
        if(dep != null)
        {
          boolean depends = true;
          
          // Relationship codes: 1 activated by, 2 deactivated by, 3 enabled by, 4 disabled by.
          // Only 1 and 3 must also match parameters. A failed match leaves the state untouched and
          // records the dependency's parameter name as culprit.
          int rel = dep.getRelationship();

          // check parameter dependencies first for activating/enabling relationships
          if(rel == 1 || rel == 3)
          {
            depends = resolveParameterDependencyAgainst(agenda, action,
              actionInfo, dep, executable);
            if(!depends)
              state.culprit = dep.getParameter();
          }
          
          if(depends)
          {
            switch(rel)
            {
              // Returning true ends the caller's walk. For an activation this happens only once
              // the enabled state is also satisfied.
              case 1: // activated by
                if(!state.activatedSet)
                {
                  state.activated = true;
                  state.activatedSet = true;
                  if(!actionInfo.requiresEnabling() || state.enabled)
                    return true;
                }
                break;
              // Deactivation and disabling end the walk at once and record the node as culprit.
              // reason mirrors the relationship code, so the caller reports it even when the
              // activated or enabled flag would otherwise pass.
              case 2: // deactivated by
                if(!state.activatedSet)
                {
                  state.activated = false;
                  state.culprit = (AgendaNode) executable;
                  state.reason = 2;
                  state.activatedSet = true;
                  return true;
                }
                break;
              case 3: // enabled by
                if(!state.enabledSet)
                {
                  state.enabled = true;
                  state.enabledSet = true;
                  if(!actionInfo.requiresActivation() || state.activated)
                    return true;
                }
                break;
              case 4: // disabled by
                if(!state.enabledSet)
                {
                  state.enabled = false;
                  state.culprit = (AgendaNode) executable;
                  state.reason = 4;
                  state.enabledSet = true;
                  return true;
                }
                break;
            }
          }
        }
      }

      return false;
    }
    
    private boolean resolveParameterDependencyAgainst(Agenda agenda,
      AgendaAction action, ActionInfo actionInfo,
      ActionDependency dependency, AgendaExecutable executable)
    {
      // Parameters are immediately satisfied if no validity check possible
      String paramName = dependency.getParameter();
      String otherParamName = dependency.getOtherParameter();
      if(paramName == null || otherParamName == null)
        return true;

      // An unspecified parameter is assumed to resolve
      String paramValue = action.getCommandParameter(paramName);
      String otherParamValue = executable.getCommandParameter(otherParamName);
      
      if(paramValue == null || paramValue.length() == 0)
        return true;
      
      ActionParameter param = actionInfo.getParameter(paramName);
      
      switch(param.getType())
      {
        case 11: // file
          if(executable instanceof AgendaFile)
          {
            // Unlike with URLs, assume extensions correct/don't matter
            return paramValue.equals(((AgendaFile) executable).getName());
          }
          else if(executable instanceof AgendaAction)
          {
            // For actions, a value containing "://" is cut to its last path segment before
            // comparison. For example, a value ending in "/deck.wbd" compares as "deck.wbd".
            if(otherParamValue != null && otherParamValue.indexOf("://") != -1)
              otherParamValue = otherParamValue.substring(
                otherParamValue.lastIndexOf("/") + 1);
            
            return paramValue.equals(otherParamValue);
          }
          break;
        // Quiz and screen references are checked against content only when a provider is set. An
        // action naming no agenda file but a URL passes, because its content cannot be inspected
        // here. Every other unsettled case falls through to the plain comparison below.
        case 12: // quiz
          if(contentProvider != null)
          {
            if(executable instanceof AgendaFile)
            {
              return contentProvider.fileContainsQuiz(
                (AgendaFile) executable, paramValue);
            }
            else if(executable instanceof AgendaAction && otherParamValue != null)
            {
              AgendaFile f = agenda.getFileByName(otherParamValue);
              if(f != null)
                return contentProvider.fileContainsQuiz(f, paramValue);
              else if(otherParamValue.indexOf("://") != -1)
                return true;
            }
          }
          break;
        case 13: // screen
          boolean searchFromScreenGroup = 
            "true".equals(action.getCommandParameter("searchFromScreenGroup"));
          boolean searchSubTopics =
            "true".equals(action.getCommandParameter("searchSubTopics"));
          if(contentProvider != null)
          {
            if(executable instanceof AgendaFile)
            {
              return contentProvider.fileContainsScreen(
                (AgendaFile) executable, paramValue);
            }
            else if(executable instanceof AgendaAction && otherParamValue != null)
            {
              AgendaFile f = agenda.getFileByName(otherParamValue);
              if(f != null)
                return contentProvider.fileContainsScreen(f, paramValue);
              else if(otherParamValue.indexOf("://") != -1)
                return true;
            }
          }
          break;
      }

      // Reached for other parameter types and for unsettled quiz or screen lookups. A null other
      // value never matches.
      return paramValue.equals(otherParamValue);
    }
    

    private void validateFileCommand(Agenda agenda, AgendaFile file, AgendaProperties properties)
    {
      // Everything fine if no command?
      String cmd = file.getCommandName();
      // A file with no command needs nothing and clears any earlier command problem.
      if(cmd == null || cmd.length() == 0)
      {
        properties.setCommandProblem(file, -1, null);
        return;
      }

      ActionInfo actionInfo = Actions.getAction(cmd);
      if(actionInfo == null)
      {
        // An unknown command name gives 13, with the name as culprit.
        properties.setCommandProblem(file, 13, cmd);
        return;
      }

      ActionParameter[] params = actionInfo.getParameters();
      for(int i = 0; i < params.length; i++)
      {
        ActionParameter param = params[i];
        String val = file.getCommandParameter(param.getName());

        // A file's command acts on the file itself, so setting its "file" parameter is an error
        // (15) rather than a requirement.
        if(param.getName().equals("file"))
        {
          if(val != null && val.length() != 0)
          {
            properties.setCommandProblem(file, 15, param.getName());
            return;
          }
        }
        else if(param.isRequired() && (val == null || val.length() == 0))
        {
          // 14 names the first required parameter that is missing or empty.
          properties.setCommandProblem(file, 14, param.getName());
          return;
        }

        // Skip this parameter if there is now value to worry about
        if(val == null || val.length() == 0)
          continue;
      }

      properties.setCommandProblem(file, -1, null);
    }
    
    private void validateActionCommand(Agenda agenda, AgendaAction action, AgendaProperties properties)
    {
      // Compound actions are left unchecked and keep whatever command state they had.
      if(action.isCompoundAction())
        return;

      String cmd = action.getCommandName();
      if(cmd == null || cmd.length() == 0)
      {
        // Unlike a file, an action without a command is a problem (12).
        properties.setCommandProblem(action, 12, null);
        return;
      }

      ActionInfo actionInfo = Actions.getAction(cmd);
      if(actionInfo == null)
      {
        properties.setCommandProblem(action, 13, cmd);
        return;
      }

      ActionParameter[] params = actionInfo.getParameters();
      for(int i = 0; i < params.length; i++)
      {
        ActionParameter param = params[i];
        String val = action.getCommandParameter(param.getName());
        
        if(param.isRequired() && (val == null || val.length() == 0))
        {
          properties.setCommandProblem(action, 14, param.getName());
          return;
        }

        // Skip this parameter if there is now value to worry about
        if(val == null || val.length() == 0)
          continue;
        
        // Each sub-validator clears the action's command slot when it passes, so the loop must
        // return at the first failure. Continuing would let a later valid parameter erase the
        // problem just set. Type codes: 2 integer, 6 file reference that may be a URL, 11 file
        // reference without URLs, 12 quiz, 13 screen, 15 web address (http or https), 16 phone
        // number, 17 phone number or SIP URI, 18 PIN.
        switch(param.getType())
        {
          case 2:
            if(!validateInteger(agenda, action, param.getName(), val,
              properties))
              return;
            break;
          case 6:
            if(!validateFileReference(agenda, action, param.getName(), val,
              true, properties))
              return;
            break;
          case 11:
            if(!validateFileReference(agenda, action, param.getName(), val,
              false, properties))
              return;
            break;
          case 12:
            if(!validateQuizReference(agenda, action, param.getName(), val,
              properties))
              return;
            break;
          case 13:
            if(!validateScreenReference(agenda, action, param.getName(), val,
              properties))
              return;
            break;
          case 15:
            if(!validateURL(agenda, action, param.getName(), val, false,
              new String[] {"http", "https"}, properties))
              return;
            break;
          case 16:
            if(!validatePhoneReference(agenda, action, param.getName(), val,
              false, properties))
              return;
            break;
          case 17:
            if(!validatePhoneReference(agenda, action, param.getName(), val,
              true, properties))
              return;
            break;
          case 18:
            if(!validatePhonePIN(agenda, action, param.getName(), val, properties))
              return;
            break;
        }
      }

      properties.setCommandProblem(action, -1, null);
    }

    private boolean validateInteger(Agenda agenda, AgendaExecutable executable,
      String parameter, String integer, AgendaProperties properties)
    {
      int val;
      try
      {
        // Values outside the int range fail to parse, so "3000000000" gives 22.
        val = Integer.parseInt(integer);
      }
      catch(NumberFormatException ex)
      {
        properties.setCommandProblem((AgendaItem) executable,
          22, parameter);
        return false;
      }
      
      ActionInfo a = Actions.getAction(executable.getCommandName());
      ActionParameter param = a.getParameter(parameter);
      
      // -1 means no bound. With minimum 1 and maximum 10, "0" gives 23, "11" gives 24 and "5"
      // clears the slot.
      int min = param.getMinimumValue();
      if(min != -1 && val < min)
      {
        properties.setCommandProblem((AgendaItem) executable,
            23, parameter);
        return false;
      }
        
      int max = param.getMaximumValue();
      if(max != -1 && val > max)
      {
        properties.setCommandProblem((AgendaItem) executable,
          24, parameter);
        return false;
      }
      
      properties.setCommandProblem((AgendaItem) executable,
        -1, null);
      return true;
    }
    
    
    private boolean validateFileReference(Agenda agenda, AgendaAction action,
      String parameter, String fileReference, boolean allowURL,
      AgendaProperties properties)
    {
      // If this is a load action, then we'll check extensions; if not, then validity
      // of the file reference is assumed
      ActionInfo a = Actions.getAction(action.getCommandName());
      
      // Only load actions are checked; for any other command every value passes.
      if(a.isLoadAction())
      {
        // Could be a file name, or a URL.
        AgendaFile f = agenda.getFileByName(fileReference);
        if(f != null)
        {
          // Verify the extension of the agenda file.
          String ext = AgendaUtils.parseFileName(f.getPath())[1];
          // The extension taken from the file's path must be listed for the command, or the
          // command must list "*". Otherwise the result is 18.
          if(!a.containsExtension(ext) && !a.containsExtension("*"))
          {
            properties.setCommandProblem(action,
              18, parameter);
            return false;
          }
        }
        else
        {
          // OK, so are we treating this as URL or as filename?
          boolean isURL = fileReference.indexOf("://") != -1;
          // A name that matches no agenda file is acceptable only as a URL, and only where
          // allowURL is set; otherwise 16.
          if(!allowURL || !isURL)
          {
            properties.setCommandProblem(action,
              16, parameter);
            return false;
          }
          
          // Validate URL
          if(!validateURL(agenda, action, parameter, fileReference, true,
            new String[] { "http", "ftp", "https" }, properties))
            return false;
        }
      }

      properties.setCommandProblem(action, -1, null);
      return true;
    }
    
    private boolean validateQuizReference(Agenda agenda, AgendaAction action,
      String parameter, String quizReference, AgendaProperties properties)
    {
      // Quiz references are not checked; they are assumed valid
      properties.setCommandProblem(action,
        -1, null);
      return true;
    }

    private boolean validateScreenReference(Agenda agenda, AgendaAction action,
      String parameter, String screenReference, AgendaProperties properties)
    {
      // Screen references are not checked; they are assumed valid
      properties.setCommandProblem(action,
        -1, null);
      return true;
    }
    
    
    private boolean validateURL(Agenda agenda, AgendaAction action, String parameter,
      String url, boolean requireProtocol, String[] validProtocols,
      AgendaProperties properties)
    {
      URL u = null;
      try
      {
        u = new URL(url);
      }
      catch(MalformedURLException ex)
      {
        // not a URL, will retry if OK without a protocol
      }
      
      if(u == null && !requireProtocol && validProtocols.length != 0)
      {
        try
        {
          int pos = url.indexOf("://");
          if(pos == -1)
            u = new URL(validProtocols[0] + "://" + url);
        }
        catch(MalformedURLException ex)
        {
          // not a URL, will fail
        }
      }
      
      if(u == null)
      {
        properties.setCommandProblem(action,
          17, parameter);
        return false;
      }

      boolean validProto = false;
      String proto = u.getProtocol();
      for(int i = 0; i < validProtocols.length; i++)
      {
        // Protocols compare case-insensitively. An unlisted protocol gives the same 17 as an
        // unparsable value.
        if(proto.equalsIgnoreCase(validProtocols[i]))
        {
          validProto = true;
          break;
        }
      }
      
      if(!validProto)
      {
        properties.setCommandProblem(action,
          17, parameter);
        return false;
      }
      
      // Only load actions have the extension of the URL checked
      ActionInfo a = Actions.getAction(action.getCommandName());
      
      if(a.isLoadAction())
      {
        // The extension is taken from the value as given, not from the retried form.
        String ext = AgendaUtils.parseFileName(url)[1];
        if(!a.containsExtension(ext) && !a.containsExtension("*"))
        {
          properties.setCommandProblem(action,
            18, parameter);
            return false;
        }
      }

      properties.setCommandProblem(action, -1, null);
      return true;
    }
    
    
    private boolean validatePhoneReference(Agenda agenda, AgendaAction action,
      String parameter, String phoneReference, boolean allowSIP,
      AgendaProperties properties)
    {
      if (!TelephonyUtils.checkTelephonyNumberIsATelephoneNumber(phoneReference))
      {
        // "sip:" is matched case-sensitively. A non-number gives 19 unless SIP is allowed and the
        // value starts with "sip:". In that case only an invalid SIP URI gives 20.
        boolean isURL = phoneReference.startsWith("sip:");
        if (!allowSIP || !isURL)
        {
          properties.setCommandProblem(action, 19, parameter);
          return false;
        }
        else
        {
          if (!TelephonyUtils.isStringAValidSipURI(phoneReference))
          {
            properties.setCommandProblem(action, 20, parameter);
            return false;
          }
        }
      }
      
      properties.setCommandProblem(action, -1, null);
      return true;
    }
    
    private boolean validatePhonePIN(Agenda agenda, AgendaAction action,
      String parameter, String phonePIN, AgendaProperties properties)
    {
      if (!TelephonyUtils.isStringAPin(phonePIN))
      {
        properties.setCommandProblem(action, 21, parameter);
        return false;
      }
      
      properties.setCommandProblem(action, -1, null);
      return true;
    }

  }
  
  
  private static class DependencyState
  {
    public boolean activatedSet = false;
    public boolean enabledSet = false;
    public boolean activated;
    public boolean enabled;
    /**
     * reason stays 0 until an explicit deactivation (2) or disabling (4) is found. culprit holds
     * either a mismatched dependency parameter name or the node that deactivated or disabled.
     */
    public int reason = 0;
    public Object culprit = null;
    public DependencyState(boolean activated, boolean enabled)
    {
      this.activated = activated;
      this.enabled = enabled;
    }
  }
  
  
  /**
   * Registered under its own class in listenerList so firing can filter by agenda.
   */
  private class AgendaSpecificListener implements EventListener
  {
    public Agenda agenda;
    public AgendaValidatorListener listener;
    public AgendaSpecificListener(Agenda agenda, AgendaValidatorListener l)
    {
      this.agenda = agenda;
      this.listener = l;
    }
  }
  
  
  public static class CompatibilityReport
  {
    /**
     * -1 marks a supported version; isUnsupportedVersion tests for >= 0.
     */
    private float unsupportedVersion = -1;
    private ArrayList unknownCommands = new ArrayList();
    
    public CompatibilityReport()
    {
    }
    
    public void setUnsupportedVersion(float unsupportedVersion)
    {
      this.unsupportedVersion = unsupportedVersion;
    }
    
    public boolean isUnsupportedVersion()
    {
      return unsupportedVersion >= 0;
    }
    
    public void addUnknownCommand(AgendaExecutable unknownCommand)
    {
      unknownCommands.add(unknownCommand);
    }
    
    public boolean hasUnknownCommands()
    {
      return unknownCommands.size() != 0;
    }
  }
  
  /**
   * Consulted only for quiz and screen parameter dependencies. Without a provider, these fall back
   * to comparing parameter values.
   */
  public interface EmbeddedContentProvider
  {
    boolean fileContainsQuiz(AgendaFile file, String quizReference);
    boolean fileContainsScreen(AgendaFile file, String screenReference);
  }
}
