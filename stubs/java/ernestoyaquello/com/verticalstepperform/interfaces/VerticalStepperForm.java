// Stand-in for the vertical stepper form library's interface (not served here), written for this project.
package ernestoyaquello.com.verticalstepperform.interfaces;

import android.view.View;

/**
 * What a vertical stepper form asks of the screen that owns it.
 */
public interface VerticalStepperForm {
    /**
     * The content view of step stepNumber (from 0).
     */
    View createStepContentView(int stepNumber);

    void onStepOpening(int stepNumber);

    /**
     * Called when the last step is confirmed.
     */
    void sendData();
}
