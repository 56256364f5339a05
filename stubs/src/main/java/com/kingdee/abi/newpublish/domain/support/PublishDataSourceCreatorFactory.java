// Stand-in for the host platform's factory of data-source creators for published resources: the registered provider.
package com.kingdee.abi.newpublish.domain.support;

public class PublishDataSourceCreatorFactory {

    private static volatile IPublishDataSourceCreatorProvider provider;

    public static void register(IPublishDataSourceCreatorProvider creatorProvider) {
        provider = creatorProvider;
    }
}
