// Stand-in for the host platform's image library request handler.
package com.kingdee.abi.imagelibrary;

public class ImageLibraryService {
}
