/*
 * Adds a shared validity flag for the mTLS Web API client certificates on top of
 * CertificateServiceImpl. The flag is stored in the inherited certificate cache under one fixed
 * key.
 */
package com.torneno.webapi.mtls;

import com.torneno.cache.Cache;
import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.security.ssl.CertificateDataDao;
import com.torneno.security.ssl.CertificateServiceImpl;
import com.torneno.security.ssl.MtlsForWebApiCertificateService;
import com.torneno.security.ssl.PEMProcessor;
import com.torneno.suite.cfg.adminconsole.AdminConsoleAuditLogger;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

public class MtlsForWebApiClientCertificateServiceImpl extends CertificateServiceImpl implements MtlsForWebApiCertificateService {

  private static final String MTLS_FOR_WEB_API_CLIENT_CERT_CACHE_KEY = "MTLS_FOR_WEB_API_CLIENT_CERT_CACHE_KEY";

  @Inject
  public MtlsForWebApiClientCertificateServiceImpl(CertificateDataDao certificateDataDao,
                                                   CryptographerProvider systemCryptographerProvider,
                                                   AdminConsoleAuditLogger logger,
                                                   Cache certificateCache,
                                                   PEMProcessor pemProcessor) {

    super(certificateDataDao, systemCryptographerProvider, logger, certificateCache, pemProcessor);
  }

  @Override
  public boolean isMtlsForWebApiCertCacheValid() {
    // Only an entry equal to Boolean.TRUE counts as valid; a missing key or any other value reads
    // as false.
    return Boolean.TRUE.equals(certificateCache.get(MTLS_FOR_WEB_API_CLIENT_CERT_CACHE_KEY));
  }
  
  @Override
  public void setMtlsForWebApiCertCacheToValid() {
    certificateCache.fastPut(MTLS_FOR_WEB_API_CLIENT_CERT_CACHE_KEY, Boolean.TRUE);
  }

  /**
   * Returns a new mutable list holding just the flag's key. Once that key is removed, the flag
   * reads as invalid until setMtlsForWebApiCertCacheToValid runs again.
   */
  protected List<String> getCacheKeysToRemove() {
    return Lists.newArrayList(MTLS_FOR_WEB_API_CLIENT_CERT_CACHE_KEY);
  }
  
}
