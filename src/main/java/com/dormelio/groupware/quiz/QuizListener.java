package com.dormelio.groupware.quiz;

import java.util.EventListener;

/**
 * Told of changes to a quiz or one of its parts.
 */
public interface QuizListener extends EventListener  {

	public void onQuizChange( QuizEvent e );
}
