/*
 * Template for screens built on Fragment: the view is inflated from the subclass's getLayout id
 * without attaching it to the container, and once it exists initView, setData and setEvents run in
 * that order.
 */
package free.manga.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView comes first because the subclasses' setData uses the views it looks up.
        initView(view);
        setData();
        setEvents();
    }
    public abstract int getLayout();

    public abstract void initView(View view);

    public abstract void setData();

    public abstract void setEvents();
}
