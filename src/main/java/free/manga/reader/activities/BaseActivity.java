/*
 * Sets the app locale from AppConstant.langCode, lowercased, before inflating the subclass layout,
 * then calls initView, setData and setEvents in that order, so views are found before data fills
 * them and listeners come last.
 */
package free.manga.reader.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this, AppConstant.langCode.name().toLowerCase());
        setContentView(getLayout());
        initView();
        setData();
        setEvents();
    }

    public abstract int getLayout();

    public abstract void initView();

    public abstract void setData();

    public abstract void setEvents();
}
