package shell.support;

/**
 * Update kinds and results returned by the update module (UpdateJava2C); typeCode is the number the
 * module answers with.
 */
public enum UpdateRelatedEnum {
	UPDATE_NONE(0), // 无更新
	UPDATE_RESOURCE(1), // 资源更新
	UPDATE_CROSS_RES(2), // 跨版本资源更新
	UPDATE_CROSS_AND_NOMAL_RES(3), // 跨版本资源更新同时有非跨版本更新
	UPDATE_CODE(4), // 代码更新
	UPDATE_PACKAGE(5), // 主包更新
	UPDATE_PACKAGE_GOTOURL(6), // 主包更新转到网页
	RESULT_SUCCESS(100), // 成功
	RESULT_FAILURE(101), // 失败
	RESULT_DOWNLOAD_FILE_FAILURE(102); // 下载文件失败

	public final int typeCode;

	UpdateRelatedEnum(int typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * An unknown code counts as a failure.
	 */
	public static UpdateRelatedEnum getType(int typeCode) {
		for (UpdateRelatedEnum type : values()) {
			if (type.typeCode == typeCode) {
				return type;
			}
		}
		return RESULT_FAILURE;
	}
}
