/*
 * A NumberPicker that hides its selection divider and draws its wheel items in one configurable
 * colour. The work is repeated in the constructor, when attached, and on every layout, and the
 * divider removal also runs before each draw, so values the superclass sets in between are
 * overwritten before they show. Each step that goes through reflection ignores its own failure. On
 * API 29+ the public setters are looked up by name, and the private superclass fields are reached
 * through reflection as well, so a step missing on a given platform is simply skipped.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NoDividerNumberPicker extends NumberPicker {

  /**
   * Opaque white in ARGB, used until setItemTextColor replaces it.
   */
  private int itemTextColor = 0xFFFFFFFF;

  public NoDividerNumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyColors();
    removeDividers();
  }

  private void applyColors() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Both setters are looked up by name. If a method is absent on this device, invokeIntMethod
      // swallows the lookup failure and this call does nothing.
      callIntSetter("setSelectedTextColor", itemTextColor);
      callIntSetter("setTextColor", itemTextColor);
    }
    try {
      // The wheel items around the edit field are painted with this private Paint, so it is
      // recoloured as well. If the field is missing or does not hold a Paint, nothing changes.
      Field p = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
      p.setAccessible(true);
      Object paint = p.get(this);
      if (paint instanceof Paint) {
        ((Paint) paint).setColor(itemTextColor);
      }
    } catch (Exception ignored) {
    }
    // The EditText child shows the current value and has its own text colour, so it is set
    // separately from the wheel paint.
    for (int i = 0; i < getChildCount(); i++) {
      View ch = getChildAt(i);
      if (ch instanceof EditText) ((EditText) ch).setTextColor(itemTextColor);
    }
    invalidate();
  }

  public void setItemTextColor(int color) {
    this.itemTextColor = color;
    applyColors();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    applyColors();
    removeDividers();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    applyColors();
    removeDividers();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 每次绘制前再清一次分割线
    removeDividers();
    // Dividers are cleared before super draws, so this frame is painted with a zero-height,
    // transparent divider.
    super.onDraw(canvas);
  }

  /** 移除分割线 */
  private void removeDividers() {
    setBackgroundColor(Color.TRANSPARENT);
    setForeground(null);
    // 清除所有子 View 自带的背景/前景
    clearBackgrounds();
    // 1) 把厚度设为 0（API 29+）
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        // 官方方法，传 0 即可不显示分割线
        callIntSetter("setSelectionDividerHeight", 0);
      } catch (Throwable ignored) {}
    }

    // 2) 兜底：反射把选择分割线 Drawable 换成透明
    try {
      // A fallback for when the setter is missing: a transparent drawable replaces the divider
      // drawable.
      Field fDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
      fDivider.setAccessible(true);
      fDivider.set(this, new ColorDrawable(Color.TRANSPARENT));
    } catch (Exception ignored) {}

    // 3) 兜底：把分割线高度字段显式置 0
    try {
      Field fHeight = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
      fHeight.setAccessible(true);
      fHeight.setInt(this, 0);
    } catch (Exception ignored) {}

    // 4) 把上下分割线的位置字段归零
    String[] yFields = {"mSelectionDividerTop", "mSelectionDividerBottom"};
    // Each position field is zeroed on its own, so a field missing on one version does not block
    // the other.
    for (String name : yFields) {
      try {
        Field f = NumberPicker.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(this, 0);
      } catch (Exception ignored) {}
    }
    invalidate();
  }

  /** 安全调用一个 int 参数的无返回值方法（不存在/异常都忽略） */
  private void callIntSetter(String methodName, int value) {
    invokeIntMethod(methodName, value);
  }

  /**
   * getMethod finds only public methods, including inherited ones. Catching Throwable covers both
   * a missing method and a failure inside the invoked method.
   */
  private void invokeIntMethod(String methodName, int value) {
    try {
      Class<?>[] params = new Class<?>[] {int.class};
      Method m = NumberPicker.class.getMethod(methodName, params);
      m.invoke(this, value);
    } catch (Throwable ignored) {}
  }

  /** 遍历所有子 View，抹掉它们自带的背景/前景 */
  private void clearBackgrounds() {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.setBackgroundColor(Color.TRANSPARENT);
      child.setForeground(null);

      if (child instanceof EditText) {
        EditText et = (EditText) child;
        et.setBackground(null);
        et.setBackgroundColor(Color.TRANSPARENT);
        et.setForeground(null);
        // Without font padding and view padding, the value text takes up no space beyond its
        // glyphs.
        et.setIncludeFontPadding(false);
        et.setPadding(0, 0, 0, 0); // 去掉内边距
      } else {
        // 其他子 View 换成透明背景
        child.setBackground(new ColorDrawable(Color.TRANSPARENT));
      }
    }
  }
}
