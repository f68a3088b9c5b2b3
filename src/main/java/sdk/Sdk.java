package sdk;

/**
 * Static entry point to the bound Go package. Other classes here call touch() in their static
 * blocks so this class's static initializer runs before their natives are used.
 */
public abstract class Sdk {
  /**
   * Never instantiated: the constructor is private and the class abstract.
   */
  private Sdk() {}

  // touch is called from other bound packages to initialize this package
  public static void touch() {}

  /**
   * Runs exactly once, from the static block below.
   */
  private static native void _init();

  static {
    // Order matters: go.Seq must be initialised before this package's _init, which depends on it.
    go.Seq.touch(); // for package go
    _init();
  }

  /**
   * Like every method below, this is native. Reaching any of them first triggers the static block
   * above.
   */
  public static native String sayHello();

  public static native String version();

  /**
   * 初始化
   */
  public static native int initializeClient(String appKey, String appSecret, String deviceInfo);

  /**
   * 是否需要登录
   */
  public static native int shouldLogin();

  /**
   * 是否需要退出登录
   */
  public static native int shouldLogout();

  /**
   * 释放
   */
  public static native void releaseClient();

  /**
   * 学生账号登录
   * @param studentId  学生编号
   * @param password   密码
   */
  public static native String userLogin2(String studentId, String password);

  /**
   * 获取用户信息
   */
  public static native String userInfo();

  /**
   * 二维码登录
   * @param qrCode 二维码
   */
  public static native String qrCodeLogin(String qrCode);

  /**
   * 退出登录
   */
  public static native String userLogout();

  /**
   * 强制登出
   * @param deviceId 设备 ID
   */
  public static native String forceUserLogout(int deviceId);

  /**
   * 取消登录
   */
  public static native String userCancel();

  /**
   * 更新头像
   * @param filePath 文件路径
   */
  public static native String updateUserAvatar(String filePath);

  /**
   * 更新昵称
   * @param nickname 昵称
   */
  public static native String updateUserNickname(String nickname);

  /**
   * 实名认证
   * @param userType 用户类型
   * @param userName 用户姓名
   * @param phone    手机号码
   * @param extra    额外参数
   */
  public static native String submitPersonAuthentication(String userType, String userName, String phone, String extra);

  /**
   * 获取实名认证结果
   */
  public static native String acquirePersonAuthentication();

  /**
   * 本人认证
   * @param code code
   */
  public static native String validateCode(String code);

  /**
   * 已登录的设备列表
   */
  public static native String loginedDevice();

  /**
   * 历史登录设备
   * @param online 在线
   * @param page     页码
   */
  public static native String historyLoginedDevice(int online, int page);

  /**
   * 列出目录
   * @param offset    偏移
   * @param limit     限制
   * @param orderBy   排序方式
   * @param orderType 排序类型
   */
  public static native String listDirectory(int offset, int limit, int orderBy, int orderType);

  /**
   * 列出目录中的文件夹
   * @param orderBy orderBy
   * @param offset  offset
   * @param limit   limit
   */
  public static native String listDirectoryDirOnly(int orderBy, int offset, int limit);

  /**
   * 列出所有文件
   * @param path 路径
   */
  public static native String listSubFile(String path);

  /**
   * 下载文件
   * @param fileId   文件 ID
   * @param dir      dir
   * @param appId    app Id
   * @param filePath filePath
   * @param channel  channel
   */
  public static native String downloadFile(String fileId, int dir, String appId, String filePath, int channel);

  /**
   * 下载文件并保存到本地
   * @param fileId   文件 ID
   * @param fileName 文件 名
   * @param dir      dir
   * @param appId    app Id
   * @param filePath 文件路径
   * @param channel  channel
   */
  public static native String downloadAndSaveFile(String fileId, String fileName, int dir, String appId, String filePath, int channel);

  /**
   * 上传文件
   * @param filePath    文件路径
   * @param parentPath  上传路径
   * @param name        文件名称
   */
  public static native String uploadFile(String filePath, int parentPath, int cover, String name, String fileList, int supportRapidUpload, int isRapidUpload);

  /**
   * 新建文件夹
   * @param dirName  dirName
   * @param parentId 父目录 ID
   */
  public static native String createDirectory(String dirName, int parentId);

  /**
   * 删除文件夹
   * @param directory   文件夹
   */
  public static native String deleteDirectory(String directory);

  /**
   * 恢复文件夹
   * @param dirId       文件夹 ID
   */
  public static native String recoverDirectory(String dirId);

  /**
   * 清空文件夹
   * @param dirId       文件夹 ID
   */
  public static native String completelyDeleteDirectory(String dirId);

  /**
   * 重命名文件夹
   * @param reName      重命名
   * @param dirId       文件夹 ID
   */
  public static native String renameDirectory(String reName, int dirId);

  /**
   * 移动文件夹
   * @param source      源
   * @param target      目标
   */
  public static native String moveDirectory(String source, int target);

  /**
   * 复制文件夹
   * @param source      源
   * @param target      目标
   */
  public static native String copyDirectory(String source, int target);

  /**
   * 创建文件分享
   * @param fileId 文件 ID
   * @param condition 条件
   * @param expireSec 过期时长
   */
  public static native String createShare(String fileId, String condition, int expireSec);

  /**
   * 查看分享
   * @param filePath 文件路径
   */
  public static native String checkShare(String filePath);

  /**
   * 获取文件的缩略图
   * @param filePath 文件路径
   */
  public static native String acquireFileThumbnail(String filePath);

  /**
   * 保存分享文件
   * @param containerId 目标文件夹 ID
   * @param ownerId 分享者的 用户 ID
   * @param fileId 文件 ID
   * @param fileName 文件名
   */
  public static native String saveShare(String containerId, int ownerId, String fileId, String fileName);

  /**
   * 列出已被分享的文件夹
   * @param offset 偏移
   * @param limit 限制
   */
  public static native String listShareDirectory(int offset, int limit, int orderBy, int orderType, String sortField, String dirId);

  /**
   * 列出已被分享的文件
   * @param offset        偏移
   * @param limit         限制
   * @param orderType     排序类型
   */
  public static native String listShare(String offset, String limit, int orderType);

  /**
   * 列出已被分享的子文件
   * @param dirName 目录名
   * @param fileId 文件 ID
   * @param fileName 文件名
   */
  public static native String listShareSubFile(String dirName, String fileId, String fileName);

  /**
   * 列出指定类型的文件
   * @param page   页码
   * @param limit  限制
   * @param sort   排序 index
   * @param sortWay 排序方式
   */
  public static native String listFileByCategory(int page, int limit, int sort, int sortWay);

  /**
   * 列表文件夹目录
   * @param fileName 文件名
   * @param page 页码
   * @param pageNum pageNum
   */
  public static native String listDirectoryByFileName(String fileName, int page, int pageNum);

  /**
   * 通过文件夹名和指定类型列表文件夹
   * @param fileName      文件名
   * @param page          页码
   * @param pageNum       分页
   * @param sortKey       排序的 index
   */
  public static native String listDirectoryByCategoryAndFileName(String fileName, int page, int pageNum, int sortKey);

  /**
   * 已删除的文件列表
   * @param page    页码
   * @param limit   限制
   */
  public static native String listDeletedFile(int page, int limit);

  /**
   * 生成任务 ID
   * @return ID
   */
  public static native int generateTaskId();

  /**
   * 取消任务
   * @param operationUniqueId 操作 ID
   */
  public static native void cancelTask(int operationUniqueId);

  /**
   * 获取任务进度
   * @param operationUniqueId 操作 ID
   */
  public static native int getTaskProgress(int operationUniqueId);

  /**
   * 下载并保存分享文件
   * @param operationUniqueId 操作 ID
   * @param file 文件
   * @param dir dir
   * @param allowSameName 允许同名
   */
  public static native String downloadAndSaveShareFile(String operationUniqueId, String file, String dir, String allowSameName, int allowedSameNameType, String sortField, String accessToken, int appId);
}
