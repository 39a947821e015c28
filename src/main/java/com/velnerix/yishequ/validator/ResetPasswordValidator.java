/*
 * Validates a password confirmation field. The length must be 6 to 16, then the text must equal
 * the new-password field given to the constructor.
 */
package com.velnerix.yishequ.validator;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

public class ResetPasswordValidator extends METValidator {
    private MaterialEditText newpsd;

    public ResetPasswordValidator(MaterialEditText newpsd) {
        super("请输入6-16位新密码");
        this.newpsd = newpsd;
    }

    public ResetPasswordValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        boolean rtn = false;
        if (text.length() >= 6 && text.length() <= 16) {
            // Only the other field is trimmed: a new password "abc123 " matches a confirmation
            // "abc123".
            if (!newpsd.getText().toString().trim().equals(text.toString())) {
                setErrorMessage("2次密码不同,请重新输入");
            } else {
                rtn = true;
            }
        } else {
            setErrorMessage("请输入6-16位新密码");
        }
        return rtn;
    }

}
