/*
 * Touch listener for a dialog's window view that lets touches inside the content area pass through
 * and hands every other touch to the dialog. The content frame is recomputed on each event from
 * the content view's bounds shifted by the top-left padding captured at construction.
 */
package app.dialog2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener
{

  private final Dialog	dialog;
  private final int	left, top, touchSlop;


  public OutsideTouchListener(Dialog dialog, Rect paddingRect)
  {
    this.dialog = dialog;
    this.left = paddingRect.left;
    this.top = paddingRect.top;
    final ViewConfiguration vc = ViewConfiguration.get(dialog.getContext());
    this.touchSlop = vc.getScaledWindowTouchSlop();
  }


  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Touches outside the content view are forwarded to the dialog; a release
    // there is turned into ACTION_OUTSIDE.
    final View contentView = view.findViewById(android.R.id.content);
    // Frame in the listened view's coordinates, e.g. padding left 16 plus content left 8 and width
    // 300 spans x from 24 to 324.
    final int cl = left + contentView.getLeft();
    final int cr = cl + contentView.getWidth();
    final int ct = top + contentView.getTop();
    final int cb = ct + contentView.getHeight();
    final RectF contentFrame = new RectF(cl, ct, cr, cb);
    if (contentFrame.contains(event.getX(), event.getY()))
    {
      // Returning false leaves inside touches to normal view dispatch.
      return false;
    }

    // A copy is sent, so the caller's event keeps its original action.
    final MotionEvent outsideEvent = MotionEvent.obtain(event);
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
    }

    // Runs for every outside event, including down and move, not only the release.
    view.performClick();

    return dialog.onTouchEvent(outsideEvent);
  }

}
