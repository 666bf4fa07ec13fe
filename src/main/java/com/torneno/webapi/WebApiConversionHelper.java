/*
 * Converts web API records, both current endpoint data and stored historical versions, into
 * WebApiDto objects, and turns expression Values back into WebApiDto or WebApiRequest objects. A
 * list of historical versions becomes one list-of-variant TypedValue. Each DTO in it gets a
 * 1-based version number taken from its position in the id list, and the last id in that list is
 * recorded as the latest version. Both DTO builders fill the modified-by field through
 * getModifiedByUsername, which asks the UserService for one user's name. The class keeps no state,
 * so every call depends only on its arguments.
 */
package com.torneno.webapi;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Value;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.type.refs.UserRef;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

public class WebApiConversionHelper {

    /**
     * historicalVersionIds must be in ascending order, because its last element becomes the latest
     * version id and each index becomes a version number. For example, with ids [10, 12, 15], the
     * version with id 12 gets version 2, and every DTO gets latest id 15. The output keeps the
     * order of historicalVersions, not the order of the ids. With an empty id list the latest id
     * is null and every version number comes out as 0.
     */
    public TypedValue convertHistoricalVersionListToTypedValueOfDtos(TypeService typeService, UserService userService, List<Long> historicalVersionIds,
            List<WebApiHistoricalVersion> historicalVersions) {
        int numberHistoricalVersions = historicalVersions.size();
        TypedValue[] typedValueArray = new TypedValue[numberHistoricalVersions];
        Long latestVersionId = historicalVersionIds.isEmpty() ? null : historicalVersionIds.get(historicalVersionIds.size() - 1);
        for(int i = 0; i < numberHistoricalVersions; i++) {
            WebApiHistoricalVersion version = historicalVersions.get(i);
            WebApiDto resultDto = convertHistoricalVersionToDto(typeService, userService, version, latestVersionId);
            resultDto.setVersion(getVersionNumberById(historicalVersionIds, version.getId()));
            typedValueArray[i] = resultDto.toTypedValue();
        }
        return new TypedValue(AppianTypeLong.LIST_OF_VARIANT, typedValueArray);
    }

    /**
     * The long argument is boxed to Long so that indexOf can compare it by equals. An id missing
     * from the list gives indexOf -1, so its version number is 0.
     */
    private Integer getVersionNumberById(List<Long> historicalVersionsInAscendingOrder, long historicalVersionId) {
        return historicalVersionsInAscendingOrder.indexOf(historicalVersionId) +1; //ensures that the first historical version will be version 1
    }

    @VisibleForTesting
    public WebApiDto convertHistoricalVersionToDto(TypeService typeService, UserService userService, WebApiHistoricalVersion historicalVersion,
            Long latestVersionId) {
        WebApiDto dto = new WebApiDto(typeService);
        dto.setId(historicalVersion.getId());
        dto.setUuid(historicalVersion.getUuid());
        dto.setName(historicalVersion.getName());
        dto.setDescription(historicalVersion.getDescription());
        dto.setHttpMethod(HttpMethod.valueOf(historicalVersion.getHttpMethod()));
        dto.setUrlAlias(historicalVersion.getUrlAlias());
        dto.setExpression(historicalVersion.getExpression());
        Timestamp updatedTs = historicalVersion.getAuditInfo().getUpdatedTs();
        dto.setModified(updatedTs);
        dto.setModifiedBy(getModifiedByUsername(userService, historicalVersion.getAuditInfo()));
        // The version number is not set here; the list conversion sets it afterwards, so a DTO
        // built directly by this method has none.
        dto.setLatestVersionId(latestVersionId);
        return dto;
    }

    /**
     * Unlike the historical-version path, this path copies the system flag and resolves the HTTP
     * method with fromValue. latestVersionId may be null, as it is when called from
     * createTestWebApiValue.
     */
    public WebApiDto convertWebApiEndpointDataToDto(TypeService typeService, UserService userService, WebApi webApi, Long latestVersionId) {
        WebApiDto dto = new WebApiDto(typeService);
        dto.setId(webApi.getId());
        dto.setUuid(webApi.getUuid());
        dto.setName(webApi.getName());
        dto.setUrlAlias(webApi.getUrlAlias());
        dto.setHttpMethod(HttpMethod.fromValue(webApi.getHttpMethod()));
        dto.setDescription(webApi.getDescription());
        dto.setExpression(webApi.getExpression());
        Timestamp updatedTs = webApi.getAuditInfo().getUpdatedTs();
        dto.setModified(updatedTs);
        dto.setModifiedBy(getModifiedByUsername(userService, webApi.getAuditInfo()));
        dto.setSystem(webApi.getSystem());
        dto.setLatestVersionId(latestVersionId);
        return dto;
    }

    public WebApiRequest convertValueToWebApiRequest(Value value, TypeService typeService){
        // The qualified type name is checked first, so a Value of any other type fails with
        // IllegalArgumentException before any conversion is attempted.
        Preconditions.checkArgument(value.getType().getQName().equals(WebApiRequest.QNAME), "Value to convert must be of type WebApiRequest");
        TypedValue webApiRequestTv = API.valueToTypedValue(value);
        return new WebApiRequest(webApiRequestTv, typeService);
    }

    public WebApiDto convertValueToWebApiDto(Value value, TypeService typeService){
        Preconditions.checkArgument(value.getType().getQName().equals(WebApiDto.QNAME), "Value to convert must be of type WebApiDto");
        TypedValue webApiDtoTv = API.valueToTypedValue(value);
        return new WebApiDto(webApiDtoTv, typeService);
    }

    @VisibleForTesting
    public Value createTestWebApiValue(TypeService typeService, UserService userService, WebApi webApi){
        // The DTO is built with no latest version id and then wrapped back into an expression
        // Value.
        return API.typedValueToValue(convertWebApiEndpointDataToDto(typeService, userService, webApi, null).toTypedValue());
    }

    /**
     * Returns null when the audit record has no updater. Otherwise the single id goes into a
     * one-element set for the batch username lookup. The result is null if the returned map has no
     * entry for that id.
     */
    private String getModifiedByUsername(UserService userService, AuditInfo auditInfo) {
        UserRef user = auditInfo.getUpdatedBy();
        if (user == null) {
            return null;
        }
        Long id = user.getId();
        Set<Long> ids = Sets.newLinkedHashSet();
        ids.add(id);

        return userService.getUsernamesFromIds(ids).get(id);
    }
}
