/*
 * Accepts text of 6 to 16 characters inclusive, with no character-class rules. For example, 5
 * characters fails and 16 passes. isEmpty is ignored.
 */
package com.velnerix.yishequ.validator;

import com.rengwuxian.materialedittext.validation.METValidator;

public class PasswordValidator extends METValidator {
    public PasswordValidator() {
        super("请输入6-16位的密码");
    }

    public PasswordValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        return text.length() >= 6 && text.length() <= 16;
    }

}
