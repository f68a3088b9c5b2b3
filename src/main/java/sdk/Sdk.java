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
  public static native int initializeClient(String address, String storagePath, String deviceInfo);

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
   * 手机号验证码登录
   * @param phone        手机号码
   * @param validateCode 验证码
   */
  public static native String userLogin2(String phone, String validateCode);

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
   * @param face     身份证正面照片路径
   * @param back     身份证反面照片路径
   * @param idNumber 身份证号码
   * @param name     姓名
   */
  public static native String submitPersonAuthentication(String face, String back, String idNumber, String name);

  /**
   * 获取实名认证结果
   */
  public static native String acquirePersonAuthentication();

  /**
   * 获取登录验证码
   * @param phone 手机号码
   */
  public static native String validateCode(String phone);

  /**
   * 已登录的设备列表
   */
  public static native String loginedDevice();

  /**
   * 历史登录设备
   * @param page     页码
   * @param limit    限制
   */
  public static native String historyLoginedDevice(int page, int limit);

  /**
   * 列出目录
   * @param pid       父目录 ID
   * @param page      页码
   * @param limit     限制
   * @param orderRule 排序方式
   */
  public static native String listDirectory(int pid, int page, int limit, int orderRule);

  /**
   * 列出目录中的文件夹
   * @param pid   父目录 ID
   * @param page  页码
   * @param limit 限制
   */
  public static native String listDirectoryDirOnly(int pid, int page, int limit);

  /**
   * 列出文件夹下的所有文件
   * @param pid 文件夹 ID
   */
  public static native String listSubFile(String pid);

  /**
   * 下载文件
   * @param fileHash           文件哈希
   * @param concurrency        并发数
   * @param retrieveInstanceId retrieveInstanceId
   * @param storeInstanceId    storeInstanceId
   * @param taskId             任务 ID
   */
  public static native String downloadFile(String fileHash, int concurrency, String retrieveInstanceId, String storeInstanceId, int taskId);

  /**
   * 下载文件并保存到本地
   * @param fileHash           文件哈希
   * @param filePath           保存路径
   * @param concurrency        并发数
   * @param retrieveInstanceId retrieveInstanceId
   * @param storeInstanceId    storeInstanceId
   * @param taskId             任务 ID
   */
  public static native String downloadAndSaveFile(String fileHash, String filePath, int concurrency, String retrieveInstanceId, String storeInstanceId, int taskId);

  /**
   * 上传文件
   * @param filePath    文件路径
   * @param concurrency        并发数
   * @param encrypted          是否加密
   * @param retrieveInstanceId retrieveInstanceId
   * @param storeInstanceId    storeInstanceId
   * @param pid                上传到的文件夹 ID
   * @param taskId             任务 ID
   */
  public static native String uploadFile(String filePath, int concurrency, int encrypted, String retrieveInstanceId, String storeInstanceId, int pid, int taskId);

  /**
   * 新建文件夹
   * @param dirName  dirName
   * @param parentId 父目录 ID
   */
  public static native String createDirectory(String dirName, int parentId);

  /**
   * 删除文件夹
   * @param jsonIds     文件夹 ID 列表 (JSON)
   */
  public static native String deleteDirectory(String jsonIds);

  /**
   * 恢复文件夹
   * @param jsonIds     文件夹 ID 列表 (JSON)
   */
  public static native String recoverDirectory(String jsonIds);

  /**
   * 彻底删除文件夹
   * @param jsonIds     文件夹 ID 列表 (JSON)
   */
  public static native String completelyDeleteDirectory(String jsonIds);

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
   * @param jsonIds 文件 ID 列表 (JSON)
   * @param code 提取码
   * @param expireSec 过期时长
   */
  public static native String createShare(String jsonIds, String code, int expireSec);

  /**
   * 查看分享
   * @param shareLink 分享链接
   */
  public static native String checkShare(String shareLink);

  /**
   * 获取文件的缩略图
   * @param jsonIds 文件 ID 列表 (JSON)
   */
  public static native String acquireFileThumbnail(String jsonIds);

  /**
   * 保存分享文件
   * @param jsonShareIds 分享中的文件 ID 列表 (JSON)
   * @param toId 目标文件夹 ID
   * @param shareLink 分享链接
   * @param code 提取码
   */
  public static native String saveShare(String jsonShareIds, int toId, String shareLink, String code);

  /**
   * 列出已被分享的文件夹
   * @param pid 文件夹 ID
   * @param page 页码
   * @param limit 限制
   */
  public static native String listShareDirectory(int pid, int page, int limit, int orderRule, String shareLink, String code);

  /**
   * 列出已被分享的文件
   * @param shareLink     分享链接
   * @param code          提取码
   * @param orderRule     排序方式
   */
  public static native String listShare(String shareLink, String code, int orderRule);

  /**
   * 列出已被分享的子文件
   * @param jsonFromIds 文件夹 ID 列表 (JSON)
   * @param shareLink 分享链接
   * @param code 提取码
   */
  public static native String listShareSubFile(String jsonFromIds, String shareLink, String code);

  /**
   * 列出指定类型的文件
   * @param category 文件类别
   * @param page   页码
   * @param limit  限制
   * @param orderRule 排序方式
   */
  public static native String listFileByCategory(int category, int page, int limit, int orderRule);

  /**
   * 列表文件夹目录
   * @param fileName 文件名
   * @param page 页码
   * @param limit 限制
   */
  public static native String listDirectoryByFileName(String fileName, int page, int limit);

  /**
   * 通过文件夹名和指定类型列表文件夹
   * @param fileName      文件名
   * @param category      文件类别
   * @param page          页码
   * @param limit         限制
   */
  public static native String listDirectoryByCategoryAndFileName(String fileName, int category, int page, int limit);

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
   * @param fileHash 文件哈希
   * @param filePath 保存路径
   * @param shareLink 分享链接
   * @param code 提取码
   */
  public static native String downloadAndSaveShareFile(String fileHash, String filePath, String shareLink, String code, int concurrency, String retrieveInstanceId, String storeInstanceId, int taskId);
}
