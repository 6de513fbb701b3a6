/*
 * Lets the user pick English or Vietnamese. The choice is written to the static
 * AppConstant.langCode and saved in the private "MangaReader" preferences, then MainActivity is
 * started and this screen is finished.
 */
package free.manga.reader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import free.manga.reader.MainActivity;
import free.manga.reader.R;
import free.manga.reader.model.LangCode;
import free.manga.reader.utils.AppConstant;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    private TextView btnEnglish;
    private TextView btnVietnamese;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    public void initView() {
        btnEnglish = findViewById(R.id.btnEnglish);
        btnVietnamese = findViewById(R.id.btnVietnamese);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    @Override
    public void setData() {
        // The editor is prepared in setData, which BaseActivity runs before setEvents, so it
        // exists before any button can be clicked.
        sharedPreferences = getSharedPreferences("MangaReader", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    public void setEvents() {
        btnVietnamese.setOnClickListener(this);
        btnEnglish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEnglish:
                changeLanguage(LangCode.EN);
                break;
            case R.id.btnVietnamese:
                changeLanguage(LangCode.VI);
                break;
        }
    }

    private void changeLanguage(LangCode langCode) {
        // Set before the next activity starts, so any BaseActivity created afterwards applies this
        // locale; the preference stores the constant name, such as EN.
        AppConstant.langCode = langCode;
        editor.putString("language_code", langCode.name());
        editor.apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this chooser from the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_language;
    }
}
