package com.dormelio.groupware.imps.quiz;

/**
 * Interface defining a quiz.
 */
public interface Quiz
{
  /** Returns the name of the quiz. */
  public String getName();
}
