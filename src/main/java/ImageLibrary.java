/*
 * Loads PNG images out of one packed resource file and caches them by name. The constructor fixes
 * a sorted name list; a name's position is both its row in the file's header table and its slot in
 * the image cache. indexOf maps a name to that position by binary search. loadImages reads the
 * header table, then decodes each requested entry not yet cached. getImage only returns cached
 * images, and releaseImages empties slots so images can be freed and loaded again.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/*
 * 类名：ImageLibrary
 * 功能：本类完成图片的读取,并管理图片.
 */
public final class ImageLibrary {

	private String libraryPath = "/risker3img.lib"; //库文件路径
	private DataInputStream stream = null; //输入流
	private byte[] buffer = null; //缓冲区
	private Image[] images = null; //图片数组

	/**
	 * 构造器
	 */
	public ImageLibrary() {
		// Must stay in ascending String.compareTo order, because indexOf searches it by halving.
		// An entry's index is also its row in the library header, so the order must match the
		// file.
		imageNames = new String[] { "arrowfish.png", "beike.png",
				"bingzhu.png", "chenghao.png", "congjibo.png", "continue.png",
				"coral1.png", "coral2.png", "coral3.png", "eatmanfish.png",
				"exit.png", "haokui.png", "help.png", "light1.png",
				"light2.png", "newgame.png", "octopus.png", "off.png",
				"on.png", "qui1.png", "qui2.png", "rentou.png",
				"resumegame.png", "risker.png", "seagod.png",
				"seagodhead.png", "seagodhead2.png", "shark.png",
				"shuilei.png", "shuipao.png", "shuzi.png", "soldiercrab.png",
				"sound.png", "soundoff.png", "soundon.png", "yu.png",
				"zidan.png" }; 

	}

	/**
	 * 释放图片内存空间
	 * 
	 * @param names
	 *            String[] 待释放图片名称
	 */
	public final void releaseImages(String[] names) {
		if (names == null)
			return;
		int imageIndex; //定义图片索引
		
		for (int i = 0; i < names.length; i++) {
			//按照名称取得图片索引
			if ((imageIndex = indexOf(names[i])) >= 0) {
				if (images != null && imageIndex < images.length)
					this.images[imageIndex] = null;
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param names
	 *            String[]
	 */
	public final void loadImages(String[] names) {
		if (names == null)
			return;
		int filesCount;
		if (images == null)
			images = new Image[imageNames.length];
			
		int[] positions = new int[names.length]; //存放名称位置
		int offset, fileSize;
		//打开文件
		stream = new DataInputStream(getClass().getResourceAsStream(libraryPath));

		//读文件头信息
		filesCount = readInt(stream);
		offset = 0;

		int[][] offsets = new int[names.length][2];
		if (buffer == null || buffer.length < filesCount)
			buffer = new byte[filesCount * 4 * 2];

		try {
			stream.readFully(buffer, 0, filesCount * 4 * 2);
		} catch (Exception e) {
			// Without the whole header no entry can be located, so nothing is read.
			names = new String[0];
		}

		try {
			//取得需要读文件的数据偏移量以及文件大小
			for (int i = 0; i < names.length; i++) {
				positions[i] = indexOf(names[i]);
				if (positions[i] == -1)
					continue;
				// Row k starts at byte k*8 of the buffer, so entry 2 reads bytes 16..23. Each byte
				// is masked with 0xFF so sign extension cannot spill into higher bits; bytes 00 00
				// 01 2C give 300.
				offsets[i][0] = (0xFF & buffer[positions[i] * 4 * 2]) << 24
						| (0xFF
								& buffer[positions[i] * 4 * 2
										+ 1]) << 16
						| (0xFF
								& buffer[positions[i] * 4 * 2
										+ 2]) << 8
						| 0xFF & buffer[positions[i] * 4 * 2 + 3];
				offsets[i][1] = (0xFF & buffer[positions[i] * 4 * 2 + 4]) << 24
						| (0xFF
								& buffer[positions[i] * 4 * 2
										+ 5]) << 16
						| (0xFF
								& buffer[positions[i] * 4 * 2
										+ 6]) << 8
						| 0xFF & buffer[positions[i] * 4 * 2 + 7];
			}
			//locate offset of new file
			offset = 4 + filesCount * 8;
			// offset is how far into the file the stream has read; with 37 entries the header ends
			// at 4 + 37*8 = 300. The stream only moves forward, so each requested entry is
			// expected to lie after the one read before it.
			for (int i = 0; i < names.length; i++) {
				if (positions[i] == -1)
					continue;
				// Cached entries are skipped without moving the stream, so offset stays at the end
				// of the last image actually read.
				if (images[positions[i]] == null) {
					if (buffer.length < offsets[i][1])
						buffer = new byte[offsets[i][1]];
					stream.skipBytes(offsets[i][0] - offset);
					stream.readFully(buffer, 0, offsets[i][1]);
					if (positions[i] < images.length)
						images[positions[i]] = Image.createImage(buffer, 0,
								offsets[i][1]);

					offset = offsets[i][0] + offsets[i][1];
				}
			}

		} catch (Exception e) {
		} finally {
			// Images decoded before a failure stay cached, and the stream is closed on every path.
			try {
				stream.close();
				stream = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 取得某一图片
	 * 
	 * @param name
	 *            String 图片名称
	 * @return Image 图片
	 */
	public final Image getImage(String name) {
		int imageIndex;

		if (images == null)
			images = new Image[imageNames.length];
		if ((imageIndex = indexOf(name)) >= 0) {
			if (imageIndex < imageNames.length)
				return this.images[imageIndex];
		}
		return null;
	}

	//  在已排序的名称数组中二分查找
	public final int indexOf(String key) {
		int lo; //low index
		int middle; //middle index
		int hi; //high index
		int comparison = 0;  
		// hi is exclusive, and lo moves to middle rather than past it, so the search gives -1 once
		// middle equals lo and the key is still greater. For example, "zidan.png" visits middles
		// 18, 27, 32, 34, 35 and 36, then returns 36. A null key throws NullPointerException from
		// compareTo.
		lo = 0;
		middle = -1;
		hi = imageNames.length;
		while (lo != hi) {
			middle = (lo + hi) / 2;  
			comparison = key.compareTo(imageNames[middle]);  
			if (comparison > 0) {
				if (middle == lo)
					return -1;
				else {
					lo = middle;
					continue;
				}
			}
			if (comparison < 0) {
				if (middle == hi)
					return -1;
				else {
					hi = middle;
					continue;
				}
			}
			break; //found  
		}
		// The loop can also end with lo equal to hi, so the last middle is compared again before
		// it is returned.
		if (middle != -1 && key.compareTo(imageNames[middle]) == 0)
			return middle;
		return -1;
	}
	/*
	 * 获取匹配查找时使用的数组
	 */
	String[] imageNames = null;

	/**
	 * 读取Integer型数据
	 * 
	 * @param source
	 *            InputStream 指定数据源
	 * @return int 已读取的Integer型数据
	 */
	public final int readInt(InputStream source) {
		int value = 0;
		try {
			// Reads four bytes high byte first, so bytes 0, 0, 0, 37 give 37.
			for (int i = 0; i < 4; i++) {
				value <<= 8;
				value |= source.read();
			}
		} catch (Exception e) {
		}
		return value;
	}
}
