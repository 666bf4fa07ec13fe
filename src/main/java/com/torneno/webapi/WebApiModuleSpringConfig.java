/*
 * Wires the web API module as a Spring configuration: it loads a set of shared and
 * web-API-specific configurations, then defines the beans for request handling, design guidance,
 * security, OpenAPI export and the expression functions. Several chains are built here: the two
 * document creators feed the request converter, which feeds the binding factory, which feeds the
 * evaluator used by the profile and eval functions. The OpenAPI servers supplier, components
 * supplier and info retriever feed the generator, while the folder feeds the document creator;
 * both meet in the export reaction. Dependencies not defined here, such as WebApiService, are
 * resolved by Spring from the context.
 */
package com.torneno.webapi;

import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.designguidance.expression.DesignGuidanceExpressionSpringConfig;
import com.torneno.documentwriting.DocumentWriterSupplier;
import com.torneno.documentwriting.DocumentWritingSpringConfig;
import com.torneno.expr.server.environment.FunctionRepositorySpringConfig;
import com.torneno.expr.server.reaction.ReactionSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.object.action.security.RoleKeyToRoleConversionMap;
import com.torneno.object.action.security.SecurityRoleMapTransformer;
import com.torneno.security.user.SecurityUserSpringConfig;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContextFactory;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.applications.ApplicationService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.TypeSpringConfig;
import com.torneno.webapi.errorhandling.WebApiExceptionMapper;
import com.torneno.webapi.function.CanMtlsForWebApiBeEnabled;
import com.torneno.webapi.function.GetWebApiBaseUrlFunction;
import com.torneno.webapi.function.WebApiProfileFunction;
import com.torneno.webapi.function.webapifunctions.EvalWebApiFunction;
import com.torneno.webapi.function.webapifunctions.GenerateUniqueAliasFunction;
import com.torneno.webapi.function.webapifunctions.LoadWebApiFunction;
import com.torneno.webapi.function.webapifunctions.LoadWebApiHistoricalVersionFunction;
import com.torneno.webapi.function.webapifunctions.LoadWebApiTestDataFunction;
import com.torneno.webapi.function.webapifunctions.WebApiConvertBodyToFormDataFunction;
import com.torneno.webapi.function.webapifunctions.WebApiCreateTestDataReaction;
import com.torneno.webapi.function.webapifunctions.WebApiEscapePathFunction;
import com.torneno.webapi.function.webapifunctions.WebApiGetInvalidResponseHeaderNamesFunction;
import com.torneno.webapi.function.webapifunctions.WebApiIsNameUniqueFunction;
import com.torneno.webapi.function.webapifunctions.WebApiIsUrlAliasUniqueFunction;
import com.torneno.webapi.function.webapifunctions.WebApiUrlEncodeFunction;
import com.torneno.webapi.logging.DocumentMetricsLogger;
import com.torneno.webapi.logging.DocumentMetricsLoggerImpl;
import com.torneno.webapi.mtls.MtlsForWebApiConfiguration;
import com.torneno.webapi.mtls.MtlsForWebApiSpringConfig;
import com.torneno.webapi.mtls.WebApiSuiteUrlGenerator;
import com.torneno.webapi.multipart.WebApiReceiveMultipartDocCreator;
import com.torneno.webapi.openapi.ExportWebApiAsOpenApiReaction;
import com.torneno.webapi.openapi.GetApplicationWebApiUuidsFunction;
import com.torneno.webapi.openapi.OpenApiComponentsSupplier;
import com.torneno.webapi.openapi.OpenApiDocumentCreator;
import com.torneno.webapi.openapi.OpenApiFolder;
import com.torneno.webapi.openapi.OpenApiGenerator;
import com.torneno.webapi.openapi.OpenApiServersSupplier;
import com.torneno.webapi.openapi.WebApiInfoRetriever;
import com.google.common.collect.ImmutableMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // Loads these configurations together with this one so their beans share one context with
        // the beans below.
        AppianLegacyServicesSpringConfig.class,
        AppianSharedSpringConfig.class,
        DesignGuidanceExpressionSpringConfig.class,
        DocumentWritingSpringConfig.class,
        EngFeatureTogglesSpringConfig.class,
        FunctionRepositorySpringConfig.class,
        MtlsForWebApiSpringConfig.class,
        ReactionSpringConfig.class,
        SecurityUserSpringConfig.class,
        TypeSpringConfig.class,
        WebApiSpringConfig.class,
        TracingSpringConfig.class,
        MtlsForWebApiConfigurationSpringConfig.class
})
public class WebApiModuleSpringConfig {

    @Autowired
    private SafeTracer safeTracer;

    // Bean method names become bean names, so this one is registered as getWebApiBaseUrlFunction.
    @Bean
    public GetWebApiBaseUrlFunction getWebApiBaseUrlFunction(WebApiSuiteUrlGenerator webApiSuiteUrlGenerator) {
        return new GetWebApiBaseUrlFunction(webApiSuiteUrlGenerator);
    }

    @Bean
    public WebApiDeleteSupport webApiDeleteSupport(WebApiService webApiService) {
        return new WebApiDeleteSupport(webApiService);
    }

    // Registered under the name webApiCreateHandler even though it builds a WebApiSaveSupport;
    // lookups by name must use that name.
    @Bean
    public WebApiSaveSupport webApiCreateHandler(TypeService typeService, WebApiService webApiService) {
        return new WebApiSaveSupport(typeService, webApiService);
    }


    @Bean
    public SecurityRoleMapTransformer webApiRoleMapTransformer() {
        // Limits the role map transformer to the single web API type id, using the web API
        // role-key map.
        return new SecurityRoleMapTransformer(RoleKeyToRoleConversionMap.WEB_API_ROLE_KEY_TO_ROLE_MAP,
            new Long[]{AppianTypeLong.WEB_API});
    }

    @Bean
    public WebApiSecuritySupport webApiSecuritySupport(WebApiService webApiService,
                                                       SecurityRoleMapTransformer webApiRoleMapTransformer) {
        // The transformer parameter carries the same name as the bean defined above, which is the
        // one this security support is meant to use.
        return new WebApiSecuritySupport(webApiService, webApiRoleMapTransformer);
    }

    // Registered as webApiResponseBody.
    @Bean
    public WebApiResponseBodyWriter webApiResponseBody(LegacyServiceProvider legacyServiceProvider) {
        return new WebApiResponseBodyWriter(legacyServiceProvider);
    }

    @Bean
    public WebApiExceptionMapper webApiExceptionMapper(ExtendedTypeService extendedTypeService) {
        return new WebApiExceptionMapper(extendedTypeService);
    }

    // Sits at the end of the request chain: the binding factory carries the request converter and
    // both document creators, while the exception mapper and feature toggles are passed straight
    // through.
    @Bean
    public WebApiEvaluator webApiEvaluator(ExtendedTypeService extendedTypeService,
                                           WebApiAppianBindingFactory webApiAppianBindingFactory,
                                           WebApiExceptionMapper webApiExceptionMapper,
                                           SafeTracer safeTracer,
                                           FeatureToggleConfiguration featureToggleConfiguration) {
        return new WebApiEvaluator(
                extendedTypeService,
                webApiAppianBindingFactory,
                webApiExceptionMapper,
                safeTracer,
                featureToggleConfiguration);
    }

    @Bean
    public DocumentMetricsLogger documentMetricsLogger(){
        return new DocumentMetricsLoggerImpl();
    }

    // Registered as webApiReceiveDocWriter; the filename resolver is built inline rather than as a
    // bean and shares the same DocumentMetricsLogger instance as the creator.
    @Bean
    public WebApiReceiveDocCreator webApiReceiveDocWriter(
            LegacyServiceProvider legacyServiceProvider,
            DocumentMetricsLogger documentMetricsLogger,
            DocumentWriterSupplier documentWriterSupplier) {
        return new WebApiReceiveDocCreator(
            documentWriterSupplier,
            new WebApiFilenameResolver(documentMetricsLogger),
            documentMetricsLogger);
    }

    // Wraps the single-document creator, so single and multipart uploads go through the same
    // WebApiReceiveDocCreator bean.
    @Bean
    public WebApiReceiveMultipartDocCreator webApiReceiveMultipartDocCreator(WebApiReceiveDocCreator webApiReceiveDocCreator){
        return new WebApiReceiveMultipartDocCreator(webApiReceiveDocCreator);
    }

    @Bean
    public WebApiRequestConverter webApiRequestConverter(ExtendedTypeService extendedTypeService,
                                                         LegacyServiceProvider legacyServiceProvider,
                                                         WebApiReceiveDocCreator webApiReceiveDocCreator,
                                                         WebApiReceiveMultipartDocCreator webApiReceiveMultipartDocCreator) {
        // The content service is passed as a method reference, so the lookup on
        // legacyServiceProvider runs whenever the converter invokes it, not when this bean is
        // built.
        return new WebApiRequestConverter(extendedTypeService,
                legacyServiceProvider::getContentService,
                webApiReceiveDocCreator,
                webApiReceiveMultipartDocCreator);
    }

    // Only dependency is the request converter, which brings along the document creators.
    @Bean
    public WebApiAppianBindingFactory webApiAppianBindingFactory(WebApiRequestConverter webApiRequestConverter) {
        return new WebApiAppianBindingFactory(webApiRequestConverter);
    }

    // Supplies the locale source and expression calculator that getDesignGuidance needs.
    @Bean
    public WebApiGuidanceCalculator webApiGuidanceCalculator(ServiceContextProvider serviceContextProvider,
                                                             DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator) {
        return new WebApiGuidanceCalculator(serviceContextProvider, designGuidanceExpressionCalculator);
    }

    @Bean
    public WebApiDtoToJavaBeanConverter webApiDtoToJavaBeanConverter(TypeService typeService) {
        return new WebApiDtoToJavaBeanConverter(typeService);
    }

    // Shares the evaluator and conversion helper with the eval function below.
    @Bean
    public WebApiProfileFunction webApiProfileFunction(WebApiEvaluator webApiEvaluator,
                                                       WebApiConversionHelper webApiConversionHelper) {
        return new WebApiProfileFunction(webApiEvaluator, webApiConversionHelper);
    }

    @Bean
    public LoadWebApiFunction loadWebApiFunction(WebApiService webApiService,
                                                 UserService userService,
                                                 TypeService typeService,
                                                 WebApiConversionHelper webApiConversionHelper) {
        return new LoadWebApiFunction(webApiService, userService, typeService, webApiConversionHelper);
    }

    // Receives the plain load function as well as the same services that function gets.
    @Bean
    public LoadWebApiHistoricalVersionFunction loadWebApiHistoricalVersionFunction(WebApiService webApiService,
                                                                                   UserService userService,
                                                                                   TypeService typeService,
                                                                                   WebApiConversionHelper webApiConversionHelper,
                                                                                   LoadWebApiFunction loadWebApiFunction) {
        return new LoadWebApiHistoricalVersionFunction(webApiService, userService, typeService, webApiConversionHelper, loadWebApiFunction);
    }

    // Uses the extended data type provider rather than the type service that the load functions
    // use.
    @Bean
    public LoadWebApiTestDataFunction loadWebApiTestDataFunction(WebApiService webApiService,
                                                                 ExtendedDataTypeProvider extendedDataTypeProvider) {
        return new LoadWebApiTestDataFunction(webApiService, extendedDataTypeProvider);
    }

    @Bean
    public WebApiIsNameUniqueFunction webApiIsNameUniqueFunction(WebApiService webApiService) {
        return new WebApiIsNameUniqueFunction(webApiService);
    }

    @Bean
    public WebApiIsUrlAliasUniqueFunction webApiIsUrlAliasUniqueFunction(WebApiService webApiService) {
        return new WebApiIsUrlAliasUniqueFunction(webApiService);
    }

    // Needs only the extended data type provider, not the web API service.
    @Bean
    public WebApiGetInvalidResponseHeaderNamesFunction webApiGetInvalidResponseHeaderNamesFunction(ExtendedDataTypeProvider extendedDataTypeProvider) {
        return new WebApiGetInvalidResponseHeaderNamesFunction(extendedDataTypeProvider);
    }

    @Bean
    public GenerateUniqueAliasFunction generateUniqueAliasFunction(WebApiService webApiService) {
        return new GenerateUniqueAliasFunction(webApiService);
    }

    @Bean
    public EvalWebApiFunction evalWebApiFunction(WebApiEvaluator webApiEvaluator,
                                                 ExtendedTypeService extendedTypeService,
                                                 WebApiConversionHelper webApiConversionHelper) {
        return new EvalWebApiFunction(webApiEvaluator, extendedTypeService, webApiConversionHelper);
    }

    // Exposed through the ReactionFunction type rather than its concrete class; like the export
    // reaction, it is not part of the function map below.
    @Bean
    public ReactionFunction webApiCreateTestDataReaction(WebApiService webApiService,
                                                         ExtendedTypeService extendedTypeService) {
        return new WebApiCreateTestDataReaction(webApiService, extendedTypeService);
    }

    // Registered as getApplicationWebApiListFunction although the class and the parameter in
    // webApiFunctions are named for UUIDs.
    @Bean
    public GetApplicationWebApiUuidsFunction getApplicationWebApiListFunction(ApplicationService applicationService) {
        return new GetApplicationWebApiUuidsFunction(applicationService);
    }

    // Shares the suite URL generator with the base URL function.
    @Bean
    public OpenApiServersSupplier openApiServersSupplier(WebApiSuiteUrlGenerator webApiSuiteUrlGenerator) {
        return new OpenApiServersSupplier(webApiSuiteUrlGenerator);
    }

    @Bean
    public OpenApiComponentsSupplier openApiComponentsSupplier() {
        return new OpenApiComponentsSupplier();
    }

    // Combines servers, components and web API info; the export reaction pairs it with the
    // document creator.
    @Bean
    public OpenApiGenerator openApiGenerator(OpenApiServersSupplier openApiServersSupplier,
                                             OpenApiComponentsSupplier openApiComponentsSupplier,
                                             WebApiInfoRetriever webApiInfoRetriever) {
        return new OpenApiGenerator(openApiServersSupplier, openApiComponentsSupplier, webApiInfoRetriever);
    }

    // Builds its content service statically from the administrator service context instead of
    // injecting one.
    @Bean
    public OpenApiFolder openApiFolder() {
        ContentService contentService = ServiceLocator.getContentService(ServiceContextFactory.getAdministratorServiceContext());
        return new OpenApiFolder(contentService);
    }

    @Bean
    public OpenApiDocumentCreator openApiDocumentCreator(LegacyServiceProvider legacyServiceProvider, OpenApiFolder openApiFolder) {
        // The folder id is read once, when this bean is created, and passed in as a value.
        return new OpenApiDocumentCreator(legacyServiceProvider, openApiFolder.getId());
    }

    // Uses the web API service and extended type service, like the load and eval functions.
    @Bean
    public WebApiInfoRetriever webApiInfoRetriever(WebApiService webApiService, ExtendedTypeService extendedTypeService) {
        return new WebApiInfoRetriever(webApiService, extendedTypeService);
    }

    // Joins generation and document storage for exporting a web API as an OpenAPI document.
    @Bean
    public ExportWebApiAsOpenApiReaction exportWebApiAsOpenApiReaction(OpenApiGenerator openApiGenerator,
                                                                       OpenApiDocumentCreator openApiDocumentCreator) {
        return new ExportWebApiAsOpenApiReaction(openApiGenerator, openApiDocumentCreator);
    }

    // Backs the WebApiSuiteUrlGenerator interface with its implementation, combining system
    // settings with the mTLS configuration.
    @Bean
    public WebApiSuiteUrlGenerator webApiSuiteUrlGenerator(SettingsProvider settingsProvider,
                                                           MtlsForWebApiConfiguration mtlsForWebApiConfiguration) {
        return new WebApiSuiteUrlGeneratorImpl(settingsProvider, mtlsForWebApiConfiguration);
    }

    // Registered as canMtlsForWebApiBeEnabledFunction and read from the custom-properties mTLS
    // configuration.
    @Bean
    public CanMtlsForWebApiBeEnabled canMtlsForWebApiBeEnabledFunction(MtlsForWebApiCustomPropertiesConfiguration mtlsForWebApiCustomPropertiesConfiguration) {
        return new CanMtlsForWebApiBeEnabled(mtlsForWebApiCustomPropertiesConfiguration);
    }

    // Collects every expression function of this module into one FunctionSupplier keyed by each
    // function's FN_ID.
    @Bean
    public FunctionSupplier webApiFunctions(WebApiProfileFunction webApiProfileFunction,
                                            LoadWebApiFunction loadWebApiFunction,
                                            LoadWebApiHistoricalVersionFunction loadWebApiHistoricalVersionFunction,
                                            LoadWebApiTestDataFunction loadWebApiTestDataFunction,
                                            WebApiIsNameUniqueFunction webApiIsNameUniqueFunction,
                                            WebApiIsUrlAliasUniqueFunction webApiIsUrlAliasUniqueFunction,
                                            GenerateUniqueAliasFunction generateUniqueAliasFunction,
                                            EvalWebApiFunction evalWebApiFunction,
                                            WebApiGetInvalidResponseHeaderNamesFunction webApiGetInvalidResponseHeaderNamesFunction,
                                            GetApplicationWebApiUuidsFunction getApplicationWebApiUuidsFunction,
                                            GetWebApiBaseUrlFunction getWebApiBaseUrlFunction,
                                            CanMtlsForWebApiBeEnabled canMtlsForWebApiBeEnabledFunction) {
        // The map holds fifteen entries; Guava's builder throws on duplicate keys, so two
        // functions sharing an FN_ID would fail bean creation. The form-data, URL-encode and
        // path-escape functions take no dependencies and are created inline instead of as beans.
        ImmutableMap<Id, Function> idToFunctionMap = ImmutableMap.<Id, Function>builder()
                .put(WebApiProfileFunction.FN_ID, webApiProfileFunction)
                .put(LoadWebApiFunction.FN_ID, loadWebApiFunction)
                .put(LoadWebApiHistoricalVersionFunction.FN_ID, loadWebApiHistoricalVersionFunction)
                .put(LoadWebApiTestDataFunction.FN_ID, loadWebApiTestDataFunction)
                .put(WebApiIsNameUniqueFunction.FN_ID, webApiIsNameUniqueFunction)
                .put(WebApiIsUrlAliasUniqueFunction.FN_ID, webApiIsUrlAliasUniqueFunction)
                .put(GenerateUniqueAliasFunction.FN_ID, generateUniqueAliasFunction)
                .put(WebApiConvertBodyToFormDataFunction.FN_ID, new WebApiConvertBodyToFormDataFunction())
                .put(WebApiUrlEncodeFunction.FN_ID, new WebApiUrlEncodeFunction())
                .put(WebApiEscapePathFunction.FN_ID, new WebApiEscapePathFunction())
                .put(WebApiGetInvalidResponseHeaderNamesFunction.FN_ID, webApiGetInvalidResponseHeaderNamesFunction)
                .put(EvalWebApiFunction.FN_ID, evalWebApiFunction)
                .put(GetApplicationWebApiUuidsFunction.FN_ID, getApplicationWebApiUuidsFunction)
                .put(GetWebApiBaseUrlFunction.FN_ID, getWebApiBaseUrlFunction)
                .put(CanMtlsForWebApiBeEnabled.FN_ID, canMtlsForWebApiBeEnabledFunction)
                .build();

        // Registering a new function means adding its FN_ID and instance to the map above; a bean
        // alone is not enough for it to appear here.
        return new FunctionSupplier(idToFunctionMap);
    }
}
