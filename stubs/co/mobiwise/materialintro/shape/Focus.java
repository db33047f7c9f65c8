/* Stand-in for MaterialIntroView's Focus (co.mobiwise.materialintro.shape): how much of the target is highlighted. */
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM, NORMAL
}
