/*
 * Passes any non-empty text. It ignores the isEmpty flag and keeps its fixed message.
 */
package com.velnerix.yishequ.validator;

import com.rengwuxian.materialedittext.validation.METValidator;

public class NickNameValidator extends METValidator {
    public NickNameValidator() {
        super("请输入您的真实姓名");
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        return !(text.length() == 0);
    }

}
