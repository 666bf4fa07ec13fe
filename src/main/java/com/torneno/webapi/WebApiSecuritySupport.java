/*
 * Plugs web API objects into the shared entity security handling, handing the role map transformer
 * and the service to the base class.
 */
package com.torneno.webapi;

import com.torneno.object.action.security.AbstractEntityObjectSecuritySupport;
import com.torneno.object.action.security.SecurityRoleMapTransformer;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

public class WebApiSecuritySupport extends AbstractEntityObjectSecuritySupport {
    private static final Set<Long> TYPE_IDS = ImmutableSet.<Long>builder().add(AppianTypeLong.WEB_API).build();

    public WebApiSecuritySupport(WebApiService webApiService, SecurityRoleMapTransformer webApiRoleMapTransformer) {
        // A null service fails construction at once rather than on first use.
        super(webApiRoleMapTransformer, Objects.requireNonNull(webApiService));
    }

    @Override
    public Collection<Long> getTypeIds() {
        return TYPE_IDS;
    }
}
