package net.meltavio.aroundcitywizard.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button for "send the code again": after a send it counts down and stays disabled until the
 * wait is over, then shows its own label again.
 */
public class TimerButton extends AppCompatButton {
    private CharSequence label;
    private CountDownTimer timer;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the wait of seconds that began at startEpochSec (seconds since the epoch). Nothing
     * is blocked when that time has already passed.
     */
    public void startCountdown(long startEpochSec, int seconds) {
        long remainingMillis = (startEpochSec + seconds) * 1000L - System.currentTimeMillis();
        if (timer != null) {
            timer.cancel();
        } else {
            label = getText();
        }
        if (remainingMillis <= 0) {
            finish();
            return;
        }
        setEnabled(false);
        showRemaining(remainingMillis);
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showRemaining(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                TimerButton.this.finish();
            }
        };
        timer.start();
    }

    private void showRemaining(long millis) {
        setText((millis + 999) / 1000 + "秒后重新获取");
    }

    private void finish() {
        timer = null;
        setText(label);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }
}
