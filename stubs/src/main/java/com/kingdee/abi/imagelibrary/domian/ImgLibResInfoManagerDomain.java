// Stand-in for the host platform's image library resource manager domain.
package com.kingdee.abi.imagelibrary.domian;

public class ImgLibResInfoManagerDomain {
}
