package app.editor;

/**
 * A yes/no check that can be evaluated again whenever it is needed.
 */
public interface BooleanCondition
{

   /**
    * Determine whether the condition is true or false
    *
    * @return true or false
    */
   public boolean test();
}
