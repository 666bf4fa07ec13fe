// Stand-in for the host platform's certificate service: reads the trusted client CA certificates
// through the DAO and the PEM reader; the cache is a map shared through the cache factory.
package com.torneno.security.ssl;

import com.torneno.cache.Cache;
import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.suite.cfg.adminconsole.AdminConsoleAuditLogger;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

public class CertificateServiceImpl {
  protected final Cache certificateCache;
  private final CertificateDataDao certificateDataDao;
  private final AdminConsoleAuditLogger logger;
  private final PEMProcessor pemProcessor;

  public CertificateServiceImpl(CertificateDataDao certificateDataDao, CryptographerProvider cryptographerProvider,
      AdminConsoleAuditLogger logger, Cache certificateCache, PEMProcessor pemProcessor) {
    this.certificateDataDao = certificateDataDao;
    this.logger = logger;
    this.certificateCache = certificateCache;
    this.pemProcessor = pemProcessor;
  }

  public List<X509Certificate> getTrustedClientCertificates() throws CertificateException {
    return pemProcessor.parseCertificates(certificateDataDao.getTrustedClientCaPem());
  }

  /** Drops the cache entries of getCacheKeysToRemove(), as a new upload does, so readers load again. */
  public void resetCache() {
    getCacheKeysToRemove().forEach(certificateCache::remove);
    logger.log("Trusted client certificates reset");
  }

  protected List<String> getCacheKeysToRemove() {
    return Collections.emptyList();
  }
}
