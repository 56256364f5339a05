// Stand-in for the host platform's card runtime request handler.
package com.kingdee.abi.publish.target.card;

public class CardRuntimeService {
}
