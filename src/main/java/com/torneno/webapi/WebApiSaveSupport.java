/*
 * Saves web API endpoints for the generic object-save framework. objectFromTv wraps a typed value
 * as a WebApiDto. save copies the dto's fields into a new WebApi and hands it to
 * WebApiService.createOrUpdate, and the returned id becomes the object reference in the result.
 * getTypeIds binds this support to the web API type.
 */
package com.torneno.webapi;

import com.torneno.core.expr.portable.Type;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.object.action.create.ObjectSaveResult;
import com.torneno.object.action.create.ObjectSaveSupport;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.refs.FolderRef;

import java.util.Collection;
import java.util.Collections;

public class WebApiSaveSupport implements ObjectSaveSupport<WebApiDto> {
    private final TypeService typeService;
    private final WebApiService webApiService;

    public WebApiSaveSupport(TypeService typeService, WebApiService webApiService) {
        this.typeService = typeService;
        this.webApiService = webApiService;
    }

    @Override
    public ObjectSaveResult save(WebApiDto dtoWebApi) throws AppianObjectActionException {
        String name = dtoWebApi.getName();
        String urlAlias = dtoWebApi.getUrlAlias();
        // getHttpMethod() must not be null here, or calling value() throws a NullPointerException
        // before anything is saved.
        String httpMethod = dtoWebApi.getHttpMethod().value();
        String description = dtoWebApi.getDescription();
        String expression = dtoWebApi.getExpression();
        String requestBodyType = dtoWebApi.getRequestBodyType();
        FolderRef folderRef = dtoWebApi.getReceiveDocsFolder();
        // A dto with no receive-documents folder gives a null folder id instead of failing on
        // getId().
        Long folderId = folderRef == null ? null : folderRef.getId();
        Boolean isLoggingEnabled = dtoWebApi.isLoggingEnabled();
        WebApi newEndpoint = new WebApi(name, urlAlias, httpMethod, description, expression, false, requestBodyType, folderId);
        newEndpoint.setLoggingEnabled(isLoggingEnabled);

        try {
            Long createdEndpointId = webApiService.createOrUpdate(newEndpoint, null);
            // The created endpoint's Long id is narrowed with intValue() to build the WEB_API
            // reference that callers receive.
            return new ObjectSaveResult(Type.WEB_API.valueOf(createdEndpointId.intValue()));
        } catch (InsufficientPrivilegesException e) {
            // Privilege failures are rethrown as the framework's action exception, keeping the
            // original error code and cause.
            throw new AppianObjectActionException(e.getErrorCode(), e);
        }
    }

    @Override
    public WebApiDto objectFromTv(TypedValue tv) {
        return new WebApiDto(tv, typeService);
    }

    @Override
    public Collection<Long> getTypeIds() {
        return Collections.singletonList(Type.WEB_API.getTypeId());
    }
}
