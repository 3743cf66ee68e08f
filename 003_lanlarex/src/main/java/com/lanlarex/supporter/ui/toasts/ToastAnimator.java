/*
 * Drives every registered toast animation from a Swing Timer that fires every 15 and starts when
 * the class first loads. Each tick updates the animations in insertion order and removes those
 * that report done. It also tracks the latest move animation whose window began below the main
 * frame's height, and clears it when that animation finishes.
 */
package com.lanlarex.supporter.ui.toasts;

import com.lanlarex.supporter.SupporterMain;

import java.util.ArrayList;

import javax.swing.JWindow;
import javax.swing.Timer;

class ToastAnimator {
  private static final ArrayList<ToastAnimation> ANIMATIONS = new ArrayList<>();

  private static ToastMoveAnimation SLIDE_ANIMATION_IN_PROGRESS = null;

  static {
    new Timer(15, (e) -> {
      try {
        animate();
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }).start();
  }

  private static void animate() {
    synchronized(ANIMATIONS) {
      ToastMoveAnimation slideAnimationInProgress = SLIDE_ANIMATION_IN_PROGRESS;

      for (int i = 0; i < ANIMATIONS.size(); i++) {
        ToastAnimation toastAnimation = ANIMATIONS.get(i);
        toastAnimation.update();

        if (toastAnimation.isDone()) {
          // Decrementing i keeps the element that shifts into slot i from being skipped.
          ANIMATIONS.remove(i--);
          
          if(toastAnimation == SLIDE_ANIMATION_IN_PROGRESS) {
            slideAnimationInProgress = null;
          }
        }
      }

      SLIDE_ANIMATION_IN_PROGRESS = slideAnimationInProgress;
    }
  }

  static void add(ToastAnimation toastAnimation) {
    synchronized(ANIMATIONS) {
      ANIMATIONS.add(toastAnimation);

      if(toastAnimation instanceof ToastMoveAnimation) {
        JWindow window = toastAnimation.getWindow();
        int windowY = window.getY();
        int supporterHeight = SupporterMain.getFrame().getHeight();

        // Compares the window's screen y with the frame's height, not with the frame's bottom
        // edge.
        if(windowY > supporterHeight) {
          SLIDE_ANIMATION_IN_PROGRESS = (ToastMoveAnimation)toastAnimation;
        }
      }
    }
  }

  /**
   * Returns the live list itself, the same object that animate and add lock on.
   */
  public static ArrayList<ToastAnimation> getAnimations() {
    return ANIMATIONS;
  }
}
