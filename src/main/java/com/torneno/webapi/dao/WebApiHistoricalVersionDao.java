package com.torneno.webapi.dao;

import com.torneno.common.persistence.GenericDao;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.webapi.WebApiHistoricalVersion;

import java.util.List;

/**
 * DAO interface for {@link WebApiHistoricalVersion}
 */
public interface WebApiHistoricalVersionDao extends GenericDao<WebApiHistoricalVersion, Long> {
    /**
     * Gets all {@link WebApiHistoricalVersion} for a specific {@link com.torneno.webapi.WebApi} id
     *
     * @param webApiId id of the WebApi
     * @return List of {@link WebApiHistoricalVersion}
     */
    List<WebApiHistoricalVersion> getAllByWebApiId(Long webApiId);

    /**
     * Returns a paged list of all {@link WebApiHistoricalVersion} for a specific WebApi {@code uuid}
     *
     * @param uuid the {@link com.torneno.webapi.WebApi} uuid
     * @param pagingInfo the pagingInfo used to determine the paging parameters
     * @return List of historical versions for the {@link com.torneno.webapi.WebApi}
     */
    List<WebApiHistoricalVersion> getAllByUuidWithPaging(String uuid, PagingInfo pagingInfo);

    /**
     * Gets ids of all {@link WebApiHistoricalVersion} for a specific WebApi via its {@code uuid}
     *
     * @param uuid the {@link com.torneno.webapi.WebApi} uuid
     * @return List of ids of all {@link WebApiHistoricalVersion} for a {@link com.torneno.webapi.WebApi}
     */
    List<Long> getAllIdsByUuid(String uuid);

    /**
     * Delete all {@link com.torneno.webapi.WebApi} historical versions for an entity uuid
     * @param uuid {@link com.torneno.webapi.WebApi} uuid
     */
    void deleteAllByUuid(String uuid);

    /**
     * Gets the latest {@link WebApiHistoricalVersion} for a {@link com.torneno.webapi.WebApi}
     *
     * @param uuid {@link com.torneno.webapi.WebApi} uuid
     */
    WebApiHistoricalVersion getLatestByUuid(String uuid);
}
