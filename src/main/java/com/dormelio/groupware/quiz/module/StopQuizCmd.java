package com.dormelio.groupware.quiz.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.StopQuizCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.util.I18n;

/**
 * StopQuizCmd stops the quiz that is currently being viewed.
 */
public class StopQuizCmd extends AbstractCommand implements StopQuizCommand
{
   private I18n i18n = I18n.create(this);

   /***************************
    * Constructs a new <code>StopQuizCmd</code>.
    * 
    * @param module   the module associated with this command
    */
   public StopQuizCmd(Module module)
   {
      super(module);
   }

   /***************************
    * Stops the viewed quiz if a quiz is running and the viewed quiz is not yet complete.
    * 
    * @throws CommandExecutionException if no quiz is running or no viewer is available
    */
   @Override
   public void doexecute() throws CommandExecutionException
   {
      // Validation runs first, so a failed check throws before any quiz state is read or changed.
      validateIsOnlineAndIsChair();
      QuizBean quizBean = (QuizBean) module.getBean();
      if (!quizBean.isTesting())
      {
         // A quiz that is not running is reported as a context error with a localized message. A
         // missing viewer below gets only a fixed message.
         throw new CommandContextException(
               "No quiz is running", //$NON-NLS-1$
               i18n.getString(StringsProperties.STOPQUIZCMD_BADCONTEXTNOTQUIZZING));
      }
      QuizViewer viewer = quizBean.getQuizViewer();
      if (viewer == null)
      {
         throw new CommandExecutionException(
               "No viewer is available"); //$NON-NLS-1$
      }
      // A null or already complete viewed quiz is a silent no-op. No exception is thrown for it.
      Quiz quiz = quizBean.getViewedQuiz();
      if (quiz != null && !quiz.isComplete())
      {
         quizBean.stop(quiz);
      }
   }

}
