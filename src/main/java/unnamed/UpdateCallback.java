/*
 * Declares one no-argument hook, checkJsUpdate, for implementers to run.
 */
package unnamed;

public interface UpdateCallback {
    public void checkJsUpdate();
}
