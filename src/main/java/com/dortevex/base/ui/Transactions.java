/*
 * Keeps a list of request ids so an activity or fragment can tell whether a response object
 * answers a request it started. createTransaction or addTransaction records an id, and
 * isMyTransaction consumes it: an object with a non-empty id counts as mine only if that id was
 * still in the list, while a null object, or one with no id, counts as mine. All methods
 * synchronise on the instance.
 */
package com.dortevex.base.ui;

import com.dortevex.base.log.MLog;
import com.dortevex.base.vo.BaseVo;
import com.dortevex.base.vo.ErrorVo;

import java.util.ArrayList;
import java.util.List;

/**
 * managing the transaction of activity, use to process vo
 */
public class Transactions {

    private static final String TAG = Transactions.class.getSimpleName();

    private List<String> transacations = new ArrayList<String>();

    /**
     * 创建transacation
     *
     * @return
     */
    public synchronized String createTransaction() {
        // Ids come from the millisecond clock, so two calls within the same millisecond produce
        // equal ids, and that id is stored twice.
        String id = String.valueOf(System.currentTimeMillis());
        transacations.add(id);
        return id;
    }

    /**
     * add transaction
     *
     * @param id
     * @return
     */
    public synchronized String addTransaction(String id) {
        transacations.add(id);
        return id;
    }

    /**
     * 通过vo的id判断，vo回调的时候判断这个vo是不是我发起的请求，如果是直接使用返回的结果，如果不是直接忽略
     * 判断时候执行删除操作，如果删除成功返回true，表示是我的transation,否则不是。
     *
     * @param vo
     * @return
     */
    public synchronized boolean isMyTransaction(BaseVo vo) {
        boolean isMyTransaction = true;
        if (vo != null) {
            String transaction = vo.transaction();
            // remove takes out only the first equal entry, so an id added twice will match two
            // responses.
            if (transaction != null && !transaction.equals("")
                    && !transacations.remove(transaction)) {
                isMyTransaction = false;
            }
            if (isMyTransaction) {
                MLog.i(TAG, vo);
            }
        }
        return isMyTransaction;
    }

    public synchronized boolean isMyTransaction(ErrorVo vo) {
        boolean isMyTransaction = true;
        if (vo != null) {
            String transaction = vo.transaction;
            if (transaction != null && !transaction.equals("")
                    && !transacations.remove(transaction)) {
                isMyTransaction = false;
            }
            if (isMyTransaction) {
                MLog.i(TAG, vo);
            }
        }
        return isMyTransaction;
    }

    /**
     * 清除所有的transaction。
     */
    public synchronized void clear() {
        transacations.clear();
    }

}
