/*
 * Wraps an EditText with an optional non-empty rule and an optional METValidator. validate()
 * applies the empty check first, then the validator, and toasts the first failure's message.
 */
package com.velnerix.yishequ.validator;

import android.widget.EditText;

import com.rengwuxian.materialedittext.validation.METValidator;
import com.dravirex.xflibrary.tool.ToastUtils;

public class EditTextValidator {
    /**
     * True means empty input is allowed; noEmpty() turns the empty check on.
     */
    private boolean isEmpty = true;
    private String emptyErrMsg = "";
    private EditText editText;
    private METValidator validator;

    public EditTextValidator(EditText editText) {
        this.editText = editText;
    }

    public EditTextValidator(EditText editText, METValidator validator) {
        this.editText = editText;
        this.validator = validator;
    }

    /**
     * Must be called before validate() for empty input to fail with errMsg.
     */
    public void noEmpty(String errMsg) {
        this.isEmpty = false;
        this.emptyErrMsg = errMsg;
    }

    public boolean validate() {
        boolean rtv = false;
        if (!isEmpty && "".equals(editText.getText().toString())) {
            ToastUtils.showShort(editText.getContext(), emptyErrMsg);
        } else if (validator == null) {
            rtv = true;
        } else if (validator.isValid(editText.getText(), false)) {
            rtv = true;
        } else {
            ToastUtils.showShort(editText.getContext(), validator.getErrorMessage());
        }
        return rtv;
    }

}
