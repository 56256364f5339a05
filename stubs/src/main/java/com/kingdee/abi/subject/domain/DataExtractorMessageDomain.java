// Stand-in for the host platform's data extraction message domain.
package com.kingdee.abi.subject.domain;

public class DataExtractorMessageDomain {
}
