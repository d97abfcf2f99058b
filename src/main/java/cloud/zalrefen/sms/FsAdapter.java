/*
 * Ensures a directory path exists, creating missing parents with mkdirs; false when that fails.
 */
package cloud.zalrefen.sms;

import java.io.File;

public class FsAdapter
{
    /**
     * 目录不存在时创建
     * @param path 目录
     * @return 目录是否存在
     */
    public static boolean makeSureDirExist(String path)
    {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
