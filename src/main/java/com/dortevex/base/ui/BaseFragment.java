/*
 * Base for fragments, following the same lifecycle as BaseActivity: onCreate sets TAG, a
 * Transactions list, a WeakHandler and EventBus registration, onCreateView inflates getLayout and
 * binds ButterKnife to that view, and onDestroy unregisters and clears the handler. ErrorVo events
 * posted on the EventBus arrive on the main thread and reach baseErrorVo only when transactions
 * recognises them.
 */
package com.dortevex.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dortevex.base.log.MLog;
import com.dortevex.base.vo.ErrorVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements Handler.Callback {

    protected String TAG;

    protected Transactions transactions;

    protected WeakHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        MLog.i(TAG, "onCreate");
        transactions = new Transactions();
        handler = new WeakHandler(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.i(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    protected abstract int getLayout();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.i(TAG, "onDestroy");

        //if using eventbus, you need to register eventbus at the onCreate();
        EventBus.getDefault().unregister(this);

        // Clears queued messages so that none reach a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Empty hook that subclasses override to react to errors answering their own requests.
     */
    protected void baseErrorVo(ErrorVo errorVo) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVo(ErrorVo errorVo) {
        // isMyTransaction also removes a matched id, so a second event carrying the same id is
        // ignored.
        if (transactions.isMyTransaction(errorVo)) {
            baseErrorVo(errorVo);
        }
    }
}
