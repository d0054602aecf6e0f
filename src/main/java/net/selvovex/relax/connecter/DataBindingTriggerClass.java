/*
 * Empty class with only a public no-argument constructor and no state.
 */
package net.selvovex.relax.connecter;

public class DataBindingTriggerClass {
    public DataBindingTriggerClass() {
    }
}
