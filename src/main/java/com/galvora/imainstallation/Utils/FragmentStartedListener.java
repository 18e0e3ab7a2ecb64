package com.galvora.imainstallation.Utils;

/**
 * Told by SignaturesFragment each time its view is shown, so the wizard can finish the step it
 * jumped from.
 */
public interface FragmentStartedListener {

    void onSuccess(boolean success);
}
