/*
 * Runs create, update, delete, count and filtered or ordered select calls against an ORMLite DAO
 * for any DataModel type. Every operation gets its DAO through getDao(clazz), using either an
 * explicit class argument or the runtime class of the entity passed in. The builder getters hand
 * out fresh query, update and delete builders from that DAO. The convenience queries add a single
 * where clause or ordering to those builders. Batch methods wrap DAO batch calls and rethrow any
 * failure as an SQLException.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.data.DataModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class BasicQuery<T extends DataModel> {

    private final Context mContext;

    public BasicQuery(Context context) {
        this.mContext = context;
    }

    protected final Context getContext() {
        return this.mContext;
    }

    /**
     * Single lookup point for a model class's DAO; every method below routes through it, so what
     * it returns decides which table each call touches.
     */
    protected Dao<T, Integer> getDao(Class<? extends DataModel> clazz) {
        return null;
    }

    public QueryBuilder<T, Integer> getQueryBuilder(Class<? extends DataModel> clazz) {
        return getDao(clazz).queryBuilder();
    }

    public UpdateBuilder<T, Integer> getUpdateBuilder(Class<? extends DataModel> clazz) {
        return getDao(clazz).updateBuilder();
    }

    public DeleteBuilder<T, Integer> getDeleteBuilder(Class<? extends DataModel> clazz) {
        return getDao(clazz).deleteBuilder();
    }

    /**
     * The DAO's batch call declares a plain Exception, so anything that is not already an
     * SQLException is wrapped in one to keep this method's throws clause narrow.
     */
    public Integer callBatchTasks(Class<? extends DataModel> clazz, Callable<Integer> callable) throws SQLException {
        try {
            return getDao(clazz).callBatchTasks(callable);
        } catch (Exception e) {
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        }
    }

    public int create(T data) throws SQLException {
        // The DAO is chosen from the entity's runtime class, not from T, so the same pattern lets
        // update, createOrUpdate and delete reach the table for that concrete class.
        return getDao((Class<? extends DataModel>)data.getClass()).create(data);
    }

    public int update(T data) throws SQLException {
        return getDao((Class<? extends DataModel>)data.getClass()).update(data);
    }

    public Integer update(final List<T> datas) throws SQLException {
        // The DAO comes from the first element's class, so the list must be non-empty (get(0)
        // throws on an empty list), and every element is updated through that one DAO.
        final Dao<T, Integer> dao = getDao((Class<? extends DataModel>)datas.get(0).getClass());
        try {
        // All updates run inside one batch, and the result sums each update's row count; for
        // example, three entities each matching one row give 3.
        return dao.callBatchTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws SQLException {
                int numTasks = 0;
                for (T data : datas) {
                    numTasks += dao.update(data);
                }
                return numTasks;
            }
        });
        } catch (Exception e) {
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        }
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        return getDao((Class<? extends DataModel>)data.getClass()).createOrUpdate(data);
    }

    public int delete(T data) throws SQLException {
        return getDao((Class<? extends DataModel>)data.getClass()).delete(data);
    }

    public int delete(List<T> datas) throws SQLException {
        // Collects the ids through getId() and deletes them in one statement instead of one call
        // per entity; as in update(List), an empty list makes get(0) throw.
        List<Integer> ids = new ArrayList<Integer>(datas.size());
        for (T data : datas) {
            ids.add(data.getId());
        }
        return deleteByIds((Class<? extends DataModel>) datas.get(0).getClass(), ids);
    }

    public int deleteById(Class<? extends DataModel> clazz, Integer id) throws SQLException {
        return getDao(clazz).deleteById(id);
    }

    public int deleteByIds(Class<? extends DataModel> clazz, List<Integer> ids ) throws SQLException {
        DeleteBuilder<T, Integer> deleteBuilder = getDeleteBuilder(clazz);
        // Matches on the localId column with an IN clause, so the returned count is the number of
        // rows removed, which is below ids.size() when some ids have no row.
        deleteBuilder.where().in("localId", ids);
        return deleteBuilder.delete();
    }

    public long getCount(Class<? extends DataModel> clazz) throws SQLException {
        return getDao(clazz).countOf();
    }

    public T queryForId(Class<? extends DataModel> clazz, Integer id) throws SQLException {
        return getDao(clazz).queryForId(id);
    }

    public T queryForServerId(Class<? extends DataModel> clazz, Integer serverId) throws SQLException {
        // Yields the first row whose serverId equals the argument, or null when none matches.
        return getQueryBuilder(clazz).where().eq("serverId", serverId).queryForFirst();
    }

    public List<T> queryForAll(Class<? extends DataModel> clazz) throws SQLException {
        return getDao(clazz).queryForAll();
    }

    public List<T> queryForAllOrdered(Class<? extends DataModel> clazz, String property, boolean ascending) throws SQLException {
        QueryBuilder<T, Integer> qb = getQueryBuilder(clazz);
        qb.orderBy(property, ascending);
        return qb.query();
    }

    public T queryForFirst(Class<? extends DataModel> clazz, String property, Object value) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        QueryBuilder<T, Integer> qb = dao.queryBuilder();
        qb.where().eq(property, value);
        // The prepared statement lets the DAO return a single row, or null when no row has that
        // value.
        return dao.queryForFirst(qb.prepare());
    }

    public T queryForFirstOrdered(Class<? extends DataModel> clazz, String property, boolean ascending) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        QueryBuilder<T, Integer> qb = dao.queryBuilder();
        qb.orderBy(property, ascending);
        return dao.queryForFirst(qb.prepare());
    }

    public List<T> queryForEq(Class<? extends DataModel> clazz, String property, Object value) throws SQLException {
        return getDao(clazz).queryForEq(property, value);
    }

    public List<T> queryForGt(Class<? extends DataModel> clazz, String property, Object value) throws SQLException {
        return getQueryBuilder(clazz).where().gt(property, value).query();
    }

    public List<T> queryForGe(Class<? extends DataModel> clazz, String property, Object value) throws SQLException {
        return getQueryBuilder(clazz).where().ge(property, value).query();
    }

    public List<T> queryForLt(Class<? extends DataModel> clazz, String property, Object value) throws SQLException {
        return getQueryBuilder(clazz).where().lt(property, value).query();
    }

    public List<T> queryForLe(Class<? extends DataModel> clazz, String property, Object value) throws SQLException {
        return getQueryBuilder(clazz).where().le(property, value).query();
    }

    public List<T> queryForEqOrdered(Class<? extends DataModel> clazz, String property, Object value, String order, boolean ascending) throws SQLException {
        QueryBuilder<T, Integer> qb = getQueryBuilder(clazz);
        qb.where().eq(property, value);
        qb.orderBy(order, ascending);
        return qb.query();
    }

    public List<T> queryForFieldValues(Class<? extends DataModel> clazz, Map<String, Object> fieldValues) throws SQLException {
        return getDao(clazz).queryForFieldValuesArgs(fieldValues);
    }

    public List<T> queryForFieldValuesOrdered(Class<? extends DataModel> clazz, Map<String, Object> fieldValues, String order, boolean ascending) throws SQLException {
        QueryBuilder<T, Integer> qb = getQueryBuilder(clazz);
        Where<T, Integer> where = qb.where();
        // Each entry adds one equality clause to the shared Where; the clauses stay unjoined until
        // the and(n) call below.
        for (String key : fieldValues.keySet()) {
            where.eq(key, fieldValues.get(key));
        }
        // combine all field clauses with AND
        if (fieldValues.size() > 1) {
            where.and(fieldValues.size());
        }
        qb.orderBy(order, ascending);
        return qb.query();
    }

    public long queryForMin(Class<? extends DataModel> clazz, String property) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        QueryBuilder<T, Integer> qb = dao.queryBuilder();
        // The property is spliced straight into the raw select, so it must be a column name;
        // queryRawValue reads the long from the first column of the result.
        qb.selectRaw("min(" + property + ")");
        return dao.queryRawValue(qb.prepareStatementString());
    }

    public long queryForMax(Class<? extends DataModel> clazz, String property) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        QueryBuilder<T, Integer> qb = dao.queryBuilder();
        qb.selectRaw("max(" + property + ")");
        // Returns the maximum plus one; for example, a largest value of 7 yields 8.
        return dao.queryRawValue(qb.prepareStatementString()) + 1;
    }

    public List<T> queryWhereLike(Class<? extends DataModel> clazz, String property, String value) throws SQLException {
        // The trailing % makes this a prefix match, so "ab" matches "abc" but not "cab"; SelectArg
        // binds the pattern as a parameter instead of splicing it into the SQL.
        SelectArg oneLike = new SelectArg(value + "%");
        return getQueryBuilder(clazz).where().like(property, oneLike).query();
    }
}
