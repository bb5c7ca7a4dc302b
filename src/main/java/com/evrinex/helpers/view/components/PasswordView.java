/*
 * Password field with no suggestions whose typeface follows its content. A text watcher switches
 * to monospace just before text first enters an empty field, and back to the default typeface
 * whenever the text becomes empty.
 */
package com.evrinex.helpers.view.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordView extends EditText {
  public PasswordView(Context context) {
    super(context);
    init();
  }

  public PasswordView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    // A password input type makes TextView pick monospace, so the default typeface is set again
    // for the empty start state.
    setTypeface(Typeface.DEFAULT);
    addTextChangedListener(new TextWatcher() {
      @Override
      public final void afterTextChanged(Editable editable) {
        // Runs after every edit, so deleting the last character restores the default typeface.
        if (editable.toString().isEmpty()) {
          PasswordView.this.setTypeface(Typeface.DEFAULT);
        }
      }

      @Override
      public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Fires only on the empty to non-empty step, for example length 0 with after 3 on a
        // three-character paste; typing into existing text leaves the typeface alone.
        if (text.length() == 0 && after > 0) {
          PasswordView.this.setTypeface(Typeface.MONOSPACE);
        }
      }

      @Override
      public final void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    });
  }
}
