/*
 * Reads and deletes WebApi historical versions through Hibernate criteria on the current session,
 * keyed by the parent's id or uuid. Ordering differs by method: newest update timestamp first, id
 * ascending or descending, or the first sort entry of a paging request. deleteAllByUuid collects
 * ids through getAllIdsByUuid and passes them to the superclass delete.
 */
package com.torneno.webapi.dao;

import com.torneno.common.CastUtil;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.webapi.WebApiHistoricalVersion;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * DAO implementation for {@link WebApiHistoricalVersion}
 */
public class WebApiHistoricalVersionDaoJpa extends GenericDaoHbImpl<WebApiHistoricalVersion, Long> implements
        WebApiHistoricalVersionDao {
    public WebApiHistoricalVersionDaoJpa(DaoContext daoContext) {
        super(daoContext);
    }

    @Override
    public List<WebApiHistoricalVersion> getAllByWebApiId(Long webApiId) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("webApiId", webApiId));
        // Newest first by the audit update timestamp.
        criteria.addOrder(Order.desc("auditInfo.updatedTsLong"));

        return CastUtil.cast(criteria.list());
    }

    @Override
    public List<WebApiHistoricalVersion> getAllByUuidWithPaging(String uuid, PagingInfo pagingInfo) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("uuid", uuid));
        // setFirstResult is a zero-based offset and setMaxResults the page size. For example,
        // start 20 with batch 10 returns the 21st to 30th rows in the chosen order.
        criteria.setMaxResults(pagingInfo.getBatchSize());
        criteria.setFirstResult(pagingInfo.getStartIndex());
        criteria.addOrder(getOrderFromPagingInfo(pagingInfo));

        return CastUtil.cast(criteria.list());
    }

    @Override
    public List<Long> getAllIdsByUuid(String uuid) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("uuid", uuid));
        criteria.addOrder(Order.asc("id"));
        // Projecting to the id makes the list hold Long ids rather than entities.
        criteria.setProjection(Projections.id());

        return CastUtil.cast(criteria.list());
    }

    private Order getOrderFromPagingInfo(PagingInfo pagingInfo) {
        // Only the first sort entry is used. With no sort entries, the highest id comes first.
        List<SortInfo> sortInfoList = pagingInfo.getSort();
        if (sortInfoList == null || sortInfoList.isEmpty()) {
            return Order.desc("id");
        } else {
            SortInfo sortInfo = sortInfoList.get(0);
            String field = sortInfo.getField();
            if (sortInfo.isAscending()) {
                return Order.asc(field);
            } else {
                return Order.desc(field);
            }
        }
    }

    @Override
    public void deleteAllByUuid(String uuid) {
        // An unknown uuid gives an empty id set.
        Set<Long> idsToDelete = Sets.newHashSet(getAllIdsByUuid(uuid));
        super.delete(idsToDelete);
    }

    @Override
    public WebApiHistoricalVersion getLatestByUuid(String uuid) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        criteria.add(Restrictions.eq("uuid", uuid));
        // The highest id counts as latest. setMaxResults(1) keeps uniqueResult to at most one row,
        // and it returns null when no version exists.
        criteria.addOrder(Order.desc("id"));
        criteria.setMaxResults(1);

        return CastUtil.cast(criteria.uniqueResult());
    }
}
