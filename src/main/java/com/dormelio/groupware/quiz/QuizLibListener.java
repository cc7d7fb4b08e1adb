package com.dormelio.groupware.quiz;

import java.util.EventListener;

/**
 * Told of changes to a {@link QuizLib}.
 */
public interface QuizLibListener extends EventListener  {

	public void libraryChanged( QuizLibEvent e );
}
