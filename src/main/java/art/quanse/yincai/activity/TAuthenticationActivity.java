package art.quanse.yincai.activity;

import art.quanse.yincai.api.bean.ConfigBean;

/**
 * 老师认证 (teacher certification): the student's real-name check (name, ID number, two ID-card
 * photos uploaded to storage, then authentication) with the teacher's rule text.
 */
public class TAuthenticationActivity extends SAuthenticationActivity {

    @Override
    protected String rule(ConfigBean config) {
        return config.getTeaAuthentication();
    }
}
